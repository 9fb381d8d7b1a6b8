// Stand-in for the AppLovin SDK's R: the one id the code takes from it is the app's own progress_horizontal.
package com.applovin.sdk;

public final class R {
    public static final class id {
        public static final int progress_horizontal = com.sky.editor.dpvideo.R.id.progress_horizontal;
    }
}
