// Stands in for GPUImage's GPUImage (scrambled name): applies the set filter to the image on the CPU (no OpenGL here).
package ml;

import android.content.Context;
import android.graphics.Bitmap;

public class b_2 {
    private Bitmap image;
    private nl.c_2 filter;

    public b_2(Context context) { }

    /** setImage */
    public void g(Bitmap bitmap) { image = bitmap; }

    /** setFilter */
    public void f(nl.c_2 filter) { this.filter = filter; }

    /** getBitmapWithFilterApplied: a new bitmap; the image itself is left as it was. */
    public Bitmap b() {
        return filter == null ? image.copy(Bitmap.Config.ARGB_8888, true) : filter.apply(image);
    }
}
