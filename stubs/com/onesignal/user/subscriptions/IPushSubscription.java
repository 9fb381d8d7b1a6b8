// Stand-in for OneSignal's push subscription: its id is null until OneSignal is initialised.
package com.onesignal.user.subscriptions;

public class IPushSubscription {
    public String id;

    public String getId() {
        return id;
    }
}
