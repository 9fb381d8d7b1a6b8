/*
 * A Glide transformation whose cache identity is the class id plus targetWidth, so results for
 * different widths are cached apart.
 */
package util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Scales a bitmap wider than targetWidth down to that width, keeping its aspect ratio. Narrower
 * bitmaps are returned unchanged.
 */
public class ResizeTransformation extends BitmapTransformation {
    private static final byte[] ID = "util.ResizeTransformation".getBytes(StandardCharsets.UTF_8);
    private final int targetWidth;

    public ResizeTransformation(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A zero or negative targetWidth turns resizing off, and the outWidth and outHeight that
        // Glide requests are ignored.
        if (targetWidth <= 0 || toTransform.getWidth() <= targetWidth) return toTransform;
        // For example, 2000x1500 with targetWidth 1000 gives 1500*1000/2000 = 750, while a 4000x1
        // strip at 100 would round to 0 and so becomes 1.
        int height = Math.max(1, Math.round((float) toTransform.getHeight() * targetWidth / toTransform.getWidth()));
        return Bitmap.createScaledBitmap(toTransform, targetWidth, height, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // ByteBuffer writes the width as four big-endian bytes, so each width produces a distinct
        // disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(targetWidth).array());
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both depend only on targetWidth, which keeps Glide's memory-cache
        // keys consistent with the disk key.
        return o instanceof ResizeTransformation && ((ResizeTransformation) o).targetWidth == targetWidth;
    }

    @Override
    public int hashCode() {
        return ResizeTransformation.class.getName().hashCode() * 31 + targetWidth;
    }
}
