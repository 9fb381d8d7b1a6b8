// Stands in for ExoPlayer 2.13 MediaItem and MediaItem.Builder (scrambled): holds the item's Uri.
package z8;

import android.net.Uri;

public class x0_2 {
    final Uri uri;

    x0_2(Uri uri) {
        this.uri = uri;
    }

    public static class c_2 {
        private Uri uri;

        public c_2 k(Uri uri) {
            this.uri = uri;
            return this;
        }

        public c_2 l(String uri) {
            return k(uri == null ? null : Uri.parse(uri));
        }

        public x0_2 a() {
            return new x0_2(uri);
        }
    }
}
