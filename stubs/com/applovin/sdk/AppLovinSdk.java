// Stand-in for AppLovin's AppLovinSdk: there is no network to start, so initializeSdk does nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static AppLovinSdk getInstance(String sdkKey, Object settings, Context context) {
        // A new object on each call, where AppLovin returns one shared instance per key.
        return new AppLovinSdk();
    }

    public void initializeSdk() {
    }
}
