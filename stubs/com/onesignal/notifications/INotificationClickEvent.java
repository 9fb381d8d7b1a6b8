// Stand-in for OneSignal's notification click event.
package com.onesignal.notifications;

public class INotificationClickEvent {
    private final INotification notification;

    INotificationClickEvent(INotification notification) {
        this.notification = notification;
    }

    public INotification getNotification() {
        return notification;
    }
}
