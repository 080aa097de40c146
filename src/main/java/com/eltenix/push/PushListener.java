/*
 * Callback interface the app implements; PushState holds the one registered listener and hands it
 * a kept token when it is set.
 */
package com.eltenix.push;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;

import java.util.Map;

/**
 * The app's callbacks for push registration and push messages.
 */
public interface PushListener {
    void onRegisteredForPushNotifications(String token);

    void onFailedToRegisteredForPushNotifications(String error);

    void onPushNotificationsReceived(Map<String, String> data);

    void onPushNotificationOpened(PushMessage pushMessage, ActionButton actionButton);
}
