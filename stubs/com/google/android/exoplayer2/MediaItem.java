// Stands in for ExoPlayer 2.13 MediaItem and MediaItem.Builder: holds the item's Uri.
package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Only the uri is kept, while ExoPlayer's also keeps a media id.
 */
public class MediaItem {
    final Uri uri;

    MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setUri(String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
