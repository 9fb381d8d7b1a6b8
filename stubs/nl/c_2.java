// Stands in for GPUImage's GPUImageTwoInputFilter (scrambled name): a filter mixing the image with a second bitmap, which is stretched to the image's size.
package nl;

import android.graphics.Bitmap;

public abstract class c_2 {
    protected Bitmap second;

    /** setBitmap: the second input. */
    public void p(Bitmap bitmap) { second = bitmap; }

    /** The filtered copy of image (what GPUImage renders). */
    public abstract Bitmap apply(Bitmap image);
}
