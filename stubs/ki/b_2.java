// Stand-in for OneSignal (scrambled facade): e = initWithContext, a = getNotifications, getUser; the push subscription id is made at init.
package ki;

import android.content.Context;

import com.onesignal.notifications.INotificationsManager;
import com.onesignal.user.IUserManager;

import java.util.UUID;

public class b_2 {
    private static INotificationsManager notifications;
    private static final IUserManager user = new IUserManager();

    public static void e(Context context, String appId) {
        notifications = new INotificationsManager(context.getApplicationContext());
        user.getPushSubscription().id = UUID.randomUUID().toString();
    }

    public static INotificationsManager a() {
        return notifications;
    }

    public static IUserManager getUser() {
        return user;
    }
}
