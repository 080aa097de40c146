/*
 * Tests the in-app billing helper end to end against a fake BillingService, recording every call
 * the helper makes into the game through NativeGame. The usual order is installStore, so the
 * service resolves and binds, then initStore, which connects and reports the store state. After
 * that come buyGems or restore, with onValidatePurchase releasing an owned purchase.
 * CombineBillingHelper.INSTANCE and the fake's settings are static, so setup resets them before
 * each test. Each helper clears the recorded calls, so a returned list holds only what its own
 * step caused.
 */
package com.elravo.dragoneternityandroid.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;
import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoPlatforms;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CombineBillingHelperTest {
    /**
     * The intent action the helper binds with; installStore registers a service that answers it.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private ActivityController<DrakoActivity> controller;
    private DrakoActivity activity;

    @Before
    public void start() {
        // The singleton keeps its service and status from the last test, so both go back to no
        // service and NOT_INIT before a new activity is built.
        CombineBillingHelper.INSTANCE.mGoogleBillingService = null;
        CombineBillingHelper.INSTANCE.mBillingStatus = CombineBillingHelper.BillingStatus.NOT_INIT;
        BillingService.reset();
        // The catalogue holds one item, gems, priced 4990000 in USD, which the game later sees as
        // 4.99.
        BillingService.addItem("gems", 4990000, "USD");
        controller = Robolectric.buildActivity(DrakoActivity.class).setup();
        activity = controller.get();
        // Drops calls made while the activity started.
        NativeGame.clear();
    }

    /** The device's Play Store: the billing service resolves and binds. */
    private void installStore() {
        ComponentName store = new ComponentName("com.android.vending", BillingService.class.getName());
        // Without this service entry and intent filter nothing resolves the bind intent, and
        // initialising the store reports nothing to the game.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(store, new IntentFilter(BIND));
        // The shadow application returns the fake service's binder when bindService is called with
        // the bind intent aimed at that component.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(store.getPackageName()).setComponent(store), store,
                Robolectric.setupService(BillingService.class).onBind(null));
    }

    private List<String> initStore() {
        NativeGame.clear();
        DrakoPlatforms.initStore();
        // Binding completes on the main looper, so the looper is idled before reading what the
        // game received.
        shadowOf(Looper.getMainLooper()).idle();
        return NativeGame.calls();
    }

    /** Buys gems through the purchase screen and hands its result to the activity. */
    private List<String> buyGems() {
        NativeGame.clear();
        assertTrue(DrakoPlatforms.buyItem("gems"));
        // buyItem launches the purchase through an intent sender. Its request code must be the
        // helper's own so that onActivityResult recognises the answer.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(CombineBillingHelper.ACTIVITY_REQUEST_CODE, request.requestCode);
        // Runs the fake purchase screen on the launched intent and passes its result code and data
        // back into the activity, as the system would.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(BillingService.PurchaseScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get());
        shadowOf(activity).callOnActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
        return NativeGame.calls();
    }

    private List<String> restore() {
        NativeGame.clear();
        DrakoPlatforms.restorePurchases();
        return NativeGame.calls();
    }

    @Test
    public void initReportsStoreStateToGame() {
        // With no store installed, init stays silent and billing is unsupported, so buyItem
        // refuses.
        assertEquals(Collections.emptyList(), initStore());
        assertFalse(DrakoPlatforms.isBillingSupported());
        assertFalse(DrakoPlatforms.buyItem("gems"));

        installStore();
        BillingService.setAnswer(BillingService.RESULT_BILLING_UNAVAILABLE);
        // The game gets onInitComplete(2) when the store answers billing unavailable and
        // onInitComplete(1) when it answers OK; only OK makes billing supported.
        assertEquals(Arrays.asList("onInitComplete(2)"), initStore());
        BillingService.setAnswer(BillingService.RESULT_OK);
        assertEquals(Arrays.asList("onInitComplete(1)"), initStore());
        assertTrue(DrakoPlatforms.isBillingSupported());

        NativeGame.clear();
        // Losing the service connection reports 2 again and makes buying fail.
        CombineBillingHelper.INSTANCE.mGoogleBillingServiceConn.onServiceDisconnected(
                new ComponentName("com.android.vending", BillingService.class.getName()));
        assertEquals(Arrays.asList("onInitComplete(2)"), NativeGame.calls());
        assertFalse(DrakoPlatforms.buyItem("gems"));
    }

    @Test
    public void itemInfoGivesCataloguePriceToGameAndDestroyUnbinds() {
        installStore();
        initStore();
        NativeGame.clear();
        DrakoPlatforms.requestBillingItemInfo("gems");
        DrakoPlatforms.requestBillingItemInfo("unknown");
        // Only the known item reaches the game: 4990000 is shown as "USD 4.99" plus a plain 4.99,
        // and the unknown id is dropped without a call.
        assertEquals(Arrays.asList("setProductInfo(gems, USD 4.99, USD, 4.99)"), NativeGame.calls());

        // Destroying the activity unbinds the helper's service connection.
        controller.destroy();
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections()
                .contains(CombineBillingHelper.INSTANCE.mGoogleBillingServiceConn));
    }

    @Test
    public void paidBuyReachesGameAndStaysOwnedUntilValidated() {
        installStore();
        initStore();
        BillingService.setPurchase("signed");
        List<String> bought = buyGems();
        assertEquals(1, bought.size());
        // The completed purchase carries result 0, the purchase JSON with the product id, and the
        // signature set on the fake store.
        assertTrue(bought.get(0), bought.get(0).matches("onPurchaseCompleted\\(0, \\{.*\"productId\":\"gems\".*\\}, signed\\)"));
        // Cuts the purchase JSON out of the recorded call so it can be validated later.
        String data = bought.get(0).substring("onPurchaseCompleted(0, ".length(), bought.get(0).length() - ", signed)".length());
        // An unvalidated purchase stays owned, so restoring reports it again with the same call.
        assertEquals(bought, restore());

        // Neither a cut-off JSON text nor an empty object releases it, so restore still reports it
        // and a new buy of gems is refused.
        DrakoPlatforms.onValidatePurchase("{\"purchaseToken\"");
        DrakoPlatforms.onValidatePurchase("{}");
        assertEquals(bought, restore());
        assertFalse(DrakoPlatforms.buyItem("gems"));

        // Only the exact purchase JSON releases it, after which restore reports nothing.
        DrakoPlatforms.onValidatePurchase(data);
        assertEquals(Collections.emptyList(), restore());
    }

    @Test
    public void unpaidCancelledOrEmptyResultGivesNothing() {
        installStore();
        initStore();
        // Without setPurchase the purchase screen returns no purchase, so buying reports nothing.
        assertEquals(Collections.emptyList(), buyGems());
        // A result with an empty intent and one with no intent are also ignored, and nothing is
        // left owned.
        shadowOf(activity).callOnActivityResult(CombineBillingHelper.ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        shadowOf(activity).callOnActivityResult(CombineBillingHelper.ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Collections.emptyList(), NativeGame.calls());
        assertEquals(Collections.emptyList(), restore());
    }

    @Test
    public void storeErrorCodesGiveNothing() {
        installStore();
        initStore();
        // Switching the answer to billing unavailable after init makes buy return false and keeps
        // item info and restore silent.
        BillingService.setAnswer(BillingService.RESULT_BILLING_UNAVAILABLE);
        NativeGame.clear();
        assertFalse(DrakoPlatforms.buyItem("gems"));
        DrakoPlatforms.requestBillingItemInfo("gems");
        DrakoPlatforms.restorePurchases();
        assertEquals(Collections.emptyList(), NativeGame.calls());
    }

    @Test
    public void missingOrBadItemDetailsGiveNothing() {
        Bundle answer = new Bundle();
        // A proxy answers every service method with the same bundle: first it is empty, then it
        // holds a truncated details entry. Neither case reaches the game or escapes as an
        // exception.
        CombineBillingHelper.INSTANCE.mGoogleBillingService = (IInAppBillingService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> answer);
        DrakoPlatforms.requestBillingItemInfo("gems");
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":")));
        DrakoPlatforms.requestBillingItemInfo("gems");
        assertEquals(Collections.emptyList(), NativeGame.calls());
    }
}
