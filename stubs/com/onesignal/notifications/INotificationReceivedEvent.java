// Stand-in for OneSignal's notification received event.
package com.onesignal.notifications;

public class INotificationReceivedEvent {
    private final INotification notification;

    INotificationReceivedEvent(INotification notification) {
        this.notification = notification;
    }

    public INotification getNotification() {
        return notification;
    }
}
