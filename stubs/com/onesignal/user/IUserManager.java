// Stand-in for OneSignal's user manager.
package com.onesignal.user;

import com.onesignal.user.subscriptions.IPushSubscription;

public class IUserManager {
    private final IPushSubscription pushSubscription = new IPushSubscription();

    public IPushSubscription getPushSubscription() {
        return pushSubscription;
    }
}
