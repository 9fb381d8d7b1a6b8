// Stands in for a GPUImage two-input blend filter (scrambled name), here the normal blend: the second bitmap drawn over the image by its alpha.
package nl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class b_2 extends c_2 {
    @Override
    public Bitmap apply(Bitmap image) {
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        if (second != null) {
            new Canvas(out).drawBitmap(second, null, new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }
}
