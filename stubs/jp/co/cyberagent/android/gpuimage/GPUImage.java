// Stands in for GPUImage's GPUImage: applies the set filter to the image on the CPU (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageTwoInputFilter filter;

    public GPUImage(Context context) { }

    public void setImage(Bitmap bitmap) { image = bitmap; }

    public void setFilter(GPUImageTwoInputFilter filter) { this.filter = filter; }

    /** A new bitmap; the image itself is left as it was. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter == null ? image.copy(Bitmap.Config.ARGB_8888, true) : filter.apply(image);
    }
}
