// Stands in for ExoPlayer 2.13 DefaultRenderersFactory (scrambled): a plain builder.
package z8;

import android.content.Context;

public class m_2 implements t1_2 {
    public m_2(Context context) {
    }

    public m_2 i(int extensionRendererMode) {
        return this;
    }
}
