// Stands in for Android-Image-Cropper's CropImageView (not served): shows a bitmap with a crop window of a fixed aspect ratio that can be dragged, rotates, and crops the bitmap to the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private Bitmap bitmap;
    private int aspectX, aspectY;
    /** Crop window in bitmap pixels. */
    private final Rect crop = new Rect();
    private final Matrix toView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) { this(context, null); }

    public CropImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void clearImage() {
        bitmap = null;
        crop.setEmpty();
        invalidate();
    }

    /** Turns the bitmap by the given degrees. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        resetCrop();
    }

    /** The crop window keeps aspectX:aspectY. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCrop();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) { this.listener = listener; }

    /** Crops the bitmap to the window and hands the result to the listener on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap cropped = bitmap == null || crop.isEmpty() ? null
                : Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onCropImageComplete(this, new CropResult(cropped));
        });
    }

    /** The largest window of the aspect ratio, centred (the whole bitmap without a ratio). */
    private void resetCrop() {
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight(), cw = w, ch = h;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) w * aspectY > (long) h * aspectX) cw = Math.max(1, h * aspectX / aspectY);
                else ch = Math.max(1, w * aspectY / aspectX);
            }
            crop.set((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, toView, paint);
        RectF r = new RectF(crop);
        toView.mapRect(r);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    /** Dragging moves the crop window inside the bitmap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] d = {event.getX() - lastX, event.getY() - lastY};
            Matrix back = new Matrix();
            toView.invert(back);
            back.mapVectors(d);
            int dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, Math.round(d[0])));
            int dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, Math.round(d[1])));
            crop.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) { this.bitmap = bitmap; }

        /** The cropped bitmap. */
        public Bitmap getBitmap() { return bitmap; }
    }
}
