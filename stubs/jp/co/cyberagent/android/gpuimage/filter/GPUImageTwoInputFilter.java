// Stands in for GPUImage's GPUImageTwoInputFilter: a filter mixing the image with a second bitmap, which is stretched to the image's size.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter {
    protected Bitmap second;

    /** The second input. */
    public void setBitmap(Bitmap bitmap) { second = bitmap; }

    /** The filtered copy of image (what GPUImage renders). */
    public abstract Bitmap apply(Bitmap image);
}
