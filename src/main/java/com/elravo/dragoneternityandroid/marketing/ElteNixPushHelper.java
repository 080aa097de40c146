/*
 * Implements the ElteNix PushListener callbacks by writing each event to the debug log through
 * DLog. No callback keeps state or changes what the push module does. Registration success and
 * failure each receive a string from the push module. Receipt gets the message's key/value map,
 * and opening gets the message plus an optional action button.
 */
package com.elravo.dragoneternityandroid.marketing;

import com.eltenix.push.PushListener;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;
import com.elravo.dragoneternityandroid.DLog;

import java.util.Map;

public final class ElteNixPushHelper implements PushListener
{
    @Override
    public void onFailedToRegisteredForPushNotifications(final String s)                    { DLog.d("ElteNixPushHelper::onFailedToRegisteredForPushNotifications -> s: " + s); }

    @Override
    public void onPushNotificationOpened(final PushMessage pushMessage, final ActionButton actionButton) {
                                                                                                    DLog.d("ElteNixPushHelper::onPushNotificationOpened -> pushMessage: " + pushMessage);
                                                                                                    // The button argument can be null, so the second log
                                                                                                    // line is written only when one is passed.
                                                                                                    if(actionButton != null)
                                                                                                        DLog.d("ElteNixPushHelper::onPushNotificationOpened -> pushMessage: " + actionButton);
                                                                                                 }

    @Override
    public void onPushNotificationsReceived(final Map<String, String> map)                  { DLog.d("ElteNixPushHelper::onPushNotificationsReceived -> map: " + map); }

    @Override
    public void onRegisteredForPushNotifications(final String s)                            { DLog.d("ElteNixPushHelper::onRegisteredForPushNotifications -> s: " + s); }
}
