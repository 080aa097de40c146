/*
 * Checks under Robolectric that a Firebase token refresh sent to DTDFcmInstanceIdService reaches
 * the push listener, is reported as a push-token metric and is saved in preferences. It also
 * checks that with no listener the token is still reported, and is delivered later once a listener
 * is set.
 */
package com.eltenix.push.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.marketing.ElteNixPushHelper;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.PushState;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DTDFcmInstanceIdServiceTest {
    private static final Intent REFRESH = new Intent("com.google.firebase.INSTANCE_ID_EVENT");

    /**
     * Counts only log lines that match the listener's message for this token exactly, so a second
     * delivery of the same token shows as 2.
     */
    private static long registered(String token) {
        return ShadowLog.getLogsForTag(DLog.TAG).stream()
                .filter(l -> l.msg.equals("ElteNixPushHelper::onRegisteredForPushNotifications -> s: " + token)).count();
    }

    private static JSONArray pushMetrics() throws Exception {
        return SDKClient.getInstance().getUsersStorages().getActiveUser().getMetricsStorage().toJSON()
                .getJSONObject("1").getJSONObject("events").getJSONArray("pt");
    }

    @Test
    public void tokenRefreshReachesTheListenerOrIsKeptAndIsReported() throws Exception {
        Robolectric.buildActivity(DrakoActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DTDFcmInstanceIdService.class.getName(),
                app.getPackageManager().resolveService(REFRESH, 0).serviceInfo.name);
        // The stubbed FirebaseInstanceId keeps one token for the whole process, so every refresh
        // reports this same value.
        String token = FirebaseInstanceId.getInstance().getToken();

        Robolectric.buildService(DTDFcmInstanceIdService.class, REFRESH).create().startCommand(0, 1);
        assertEquals(1, registered(token));
        assertEquals(token, pushMetrics().getJSONObject(0).getString("token"));
        assertEquals(token, app.getSharedPreferences("com.eltenix.push", 0).getString("pushToken", null));

        // With no listener the second refresh must leave the count at 1 but still add a second
        // metric. Setting a new listener must then hand it the kept token, which raises the count
        // to 2.
        PushState.getInstance().setListener(null);
        Robolectric.buildService(DTDFcmInstanceIdService.class, REFRESH).create().startCommand(0, 2);
        assertEquals(1, registered(token));
        assertEquals(2, pushMetrics().length());
        PushState.getInstance().setListener(new ElteNixPushHelper());
        assertEquals(2, registered(token));
    }
}
