package com.eltenix.push.logic;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.PushState;
import com.eltenix.push.a.PushMetrics;
import com.eltenix.push.a.PushTokenStorage;
import com.eltenix.push.data.metrics.PushTokenMetric;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * FirebaseInstanceIdService for FCM Push Notification token fetch
 */
public class DTDFcmInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Calls {@link PushListener#onRegisteredForPushNotifications(String)} if a listener is set,
     * hands the token to {@link PushState} otherwise
     * @param token push notification token
     */
    private void notifyPushListener(String token) {
        PushListener listener = PushState.getInstance().getListener();
        if(listener != null){
            listener.onRegisteredForPushNotifications(token);
        }else{
            PushState.getInstance().keepToken(token);
        }
    }

    /**
     * Passes the token to the push module and requests push metrics from {@link SDKClient}
     * @param token push notification token
     */
    private void reportToken(String token) {
        PushTokenStorage.save(this, token);

        PushMetrics.add(this, new PushTokenMetric(token));
        SDKClient.getInstance().obtainPushMetrics();
    }

    /**
     * Firebase calls this when the instance token is created or rotated, so every new token goes
     * down both the listener path and the reporting path.
     */
    @Override
    public void onTokenRefresh() {
        // getToken can return null while no token has been generated yet, and the value is passed
        // on unchecked.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The listener or stored-token step runs before reportToken, so a listener sees the token
        // before metrics are requested.
        notifyPushListener(token);
        reportToken(token);
    }
}
