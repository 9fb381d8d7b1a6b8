// Stand-in for OneSignal's notifications manager. deliver(data) plays a notification's arrival: the service
// extension named by the manifest meta-data "com.onesignal.NotificationServiceExtension" receives it;
// click(data) plays a tap on it: the click listeners get it.
package com.onesignal.notifications;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class INotificationsManager {
    private final Context context;
    private final List<INotificationClickListener> clickListeners = new ArrayList<>();

    public INotificationsManager(Context context) {
        this.context = context;
    }

    public void addClickListener(INotificationClickListener listener) {
        clickListeners.add(listener);
    }

    public void deliver(JSONObject additionalData) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String extension = meta == null ? null : meta.getString("com.onesignal.NotificationServiceExtension");
            if (extension != null) {
                INotificationServiceExtension ext = (INotificationServiceExtension) Class.forName(extension).getDeclaredConstructor().newInstance();
                ext.onNotificationReceived(new INotificationReceivedEvent(new INotification(additionalData)));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void click(JSONObject additionalData) {
        INotificationClickEvent event = new INotificationClickEvent(new INotification(additionalData));
        for (INotificationClickListener listener : new ArrayList<>(clickListeners)) listener.onClick(event);
    }
}
