// Stands in for ExoPlayer 2.13 DefaultRenderersFactory: a plain builder.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        // Mode ignored; the library stores it.
        return this;
    }
}
