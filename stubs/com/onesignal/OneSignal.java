// Stand-in for OneSignal's facade (initWithContext, getNotifications, getUser); the push subscription id is made at init.
package com.onesignal;

import android.content.Context;

import com.onesignal.notifications.INotificationsManager;
import com.onesignal.user.IUserManager;

import java.util.UUID;

public class OneSignal {
    private static INotificationsManager notifications;
    private static final IUserManager user = new IUserManager();

    public static void initWithContext(Context context, String appId) {
        notifications = new INotificationsManager(context.getApplicationContext());
        user.getPushSubscription().id = UUID.randomUUID().toString();
    }

    public static INotificationsManager getNotifications() {
        return notifications;
    }

    public static IUserManager getUser() {
        return user;
    }
}
