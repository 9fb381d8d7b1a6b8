// Stand-in for the Facebook SDK's FacebookSdk set-up (auto-init flag, full initialisation): there is nothing to start, so both do nothing.
package com.facebook;

public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
