/*
 * Checks that an install referrer broadcast sent to the app itself reaches its receiver, and that
 * MarketingRoutines then returns the referrer string unchanged.
 */
package com.elravo.dragoneternityandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elravo.dragoneternityandroid.marketing.MarketingRoutines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    @Test
    public void referrerBroadcastIsStoredForTheGame() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        // Setting the package limits the broadcast to this app's own receivers.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_campaign=dragons"));
        // Robolectric queues broadcast delivery on the main looper, so idling it runs the receiver
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=ads&utm_campaign=dragons", MarketingRoutines.getInstallReferrer());
    }
}
