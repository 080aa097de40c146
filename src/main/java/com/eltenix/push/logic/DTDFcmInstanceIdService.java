package com.eltenix.push.logic;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.a.a_2;
import com.eltenix.push.a.c_2;
import com.eltenix.push.b_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * FirebaseInstanceIdService for FCM Push Notification token fetch
 */
public class DTDFcmInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Calls {@link PushListener#onRegisteredForPushNotifications(String)} if a listener is set,
     * hands the token to {@link b_2} otherwise
     * @param token push notification token
     */
    private void notifyPushListener(String token) {
        PushListener listener = b_2.a().b();
        if(listener != null){
            listener.onRegisteredForPushNotifications(token);
        }else{
            b_2.a().a(token);
        }
    }

    /**
     * Passes the token to the push module and requests push metrics from {@link SDKClient}
     * @param token push notification token
     */
    private void reportToken(String token) {
        c_2.a(this, token);

        a_2.a(this, new com.eltenix.push.data.metrics.c_2(token));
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
