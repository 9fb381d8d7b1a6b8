// Stand-in for AppLovin's AppLovinPrivacySettings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Empty here, while AppLovin records the do-not-sell choice.
     */
    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
