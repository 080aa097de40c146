/*
 * Robolectric tests that call the static DrakoPlatforms bridge and check each answer against the
 * emulated device state. Most tests first build a fully set-up DrakoActivity through start, and
 * setNetwork swaps the connectivity manager's active network so the Wi-Fi check can be steered.
 * The bridge keeps static state between calls, such as the launch counter, the resume flag and the
 * Cocos2dx keyboard fields. Assertions therefore compare against values read or set within the
 * same test.
 */
package com.elravo.dragoneternityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.webkit.CookieManager;

import com.elravo.giservices.GIServicesTest;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrakoPlatformsTest {
    /**
     * Runs a new DrakoActivity through create, start and resume, and returns it.
     */
    private static DrakoActivity start() {
        return Robolectric.buildActivity(DrakoActivity.class).setup().get();
    }

    /**
     * Installs a network of the given ConnectivityManager type as the active one, with the
     * detailed and the coarse state both set to CONNECTED or both to DISCONNECTED.
     */
    private static void setNetwork(DrakoActivity activity, int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void gameBridgeAnswersFromTheDeviceState() throws Exception {
        DrakoActivity activity = start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clearing first makes the empty case fixed: with no primary clip the bridge returns an
        // empty string.
        clipboard.clearPrimaryClip();
        assertEquals("", DrakoPlatforms.getClipboardText());
        DrakoPlatforms.setClipboardText("invite-42");
        assertEquals("invite-42", DrakoPlatforms.getClipboardText());
        // A clip built from a SpannableString by another source still comes back as its plain
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("styled", new SpannableString("copied elsewhere")));
        assertEquals("copied elsewhere", DrakoPlatforms.getClipboardText());

        // Device info is the manufacturer, model and OS release joined by semicolons.
        assertEquals(Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE, DrakoPlatforms.getDeviceInfo());
        // The counter may keep a value from before, so the check is relative: two increments move
        // it from launches to launches + 2.
        int launches = DrakoPlatforms.getLaunchesCount();
        DrakoPlatforms.incLaunchesCount();
        DrakoPlatforms.incLaunchesCount();
        assertEquals(launches + 2, DrakoPlatforms.getLaunchesCount());
        assertEquals("com.elravo.dragoneternityandroid", DrakoPlatforms.getPackageName());
        // No advertising id is known in this environment, so the getter yields an empty string.
        assertEquals("", DrakoPlatforms.getAdvertisingId());

        // Opening the keyboard and then setting text, IME options and input type must all land in
        // the Cocos2dxGLSurfaceView static fields. Closing it with an empty string clears only the
        // open flag and leaves the text as "Drako".
        DrakoPlatforms.setIMEKeyboardState("name", true);
        assertTrue(Cocos2dxGLSurfaceView.sKeyboardOpen);
        DrakoPlatforms.setTextFieldText("Drako");
        DrakoPlatforms.setKeyboardImeOptions(6);
        DrakoPlatforms.setKeyboardInputType(1);
        DrakoPlatforms.setIMEKeyboardState("", false);
        assertFalse(Cocos2dxGLSurfaceView.sKeyboardOpen);
        assertEquals("Drako", Cocos2dxGLSurfaceView.sText);
        assertEquals(6, Cocos2dxGLSurfaceView.sImeOptions);
        assertEquals(1, Cocos2dxGLSurfaceView.sInputType);

        // The visible width and height must match the decor view's visible display frame exactly.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.width(), DrakoPlatforms.getVisibleWidth());
        assertEquals(frame.height(), DrakoPlatforms.getVisibleHeight());

        setNetwork(activity, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(DrakoPlatforms.isWifiInternet());

        DrakoPlatforms.rateTheGame("market://details?id=com.elravo.dragoneternityandroid");
        // The rating intent is started asynchronously, so the test waits for it before taking it.
        GIServicesTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.elravo.dragoneternityandroid", rate.getDataString());

        // The cookie is stored in the shared CookieManager for that URL as name=value.
        DrakoPlatforms.setAndroidInGameWebViewCookie("https://game.example", "session", "abc");
        assertTrue(CookieManager.getInstance().getCookie("https://game.example").contains("session=abc"));
        // With the activity started, checkResume reports true.
        assertTrue(DrakoPlatforms.checkResume());
    }

    @Test
    public void advertisingIdLookupEndsQuietlyWhereGooglePlayIsInstalled() throws Exception {
        // Registering both package names makes the device look as if Google Play is installed, so
        // the advertising id lookup runs as it would there.
        for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping any background thread are collected instead of lost, and the
        // previous handler is put back before the assertions.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Taking a snapshot of the live threads first lets the loop below wait only for threads
        // that starting the activity created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start();
        // the lookup runs on a plain thread that onCreate starts; the others end soon too
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads get names of the form Thread-N, so only those are joined, each
            // for at most 5000 ms.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // The lookup must end without an uncaught exception and must leave the id empty.
        assertEquals(Collections.emptyList(), uncaught);
        assertEquals("", DrakoPlatforms.getGoogleAdvertisingId());
    }

    @Test
    public void textMetricsRoundUpAndPad() {
        start();
        // Builds the expected metrics with the same typeface and size that the bridge is given.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(17.5f);
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Width is the measured text width rounded up plus 6; for example, a measured 101.2 gives
        // 102 + 6 = 108.
        assertEquals(6 + (float) Math.ceil(paint.measureText("Dragon Eternity")),
                DrakoPlatforms.getStringWidth("Dragon Eternity", "Arial", 17.5f), 0f);
        // Height is the font's descent minus ascent, rounded up, plus 1; a span of 20.3 gives 21 +
        // 1 = 22. Both must match with zero tolerance.
        assertEquals(1 + (float) Math.ceil(metrics.descent - metrics.ascent),
                DrakoPlatforms.getStringHeight("Dragon Eternity", "Arial", 17.5f), 0f);
    }

    @Test
    public void checkResumeIsOneShot() {
        // Resetting the static flag puts checkResume back in its first-call state: the first call
        // returns false and every later call returns true.
        DrakoPlatforms._checkResume = false;
        assertFalse(DrakoPlatforms.checkResume());
        assertTrue(DrakoPlatforms.checkResume());
        assertTrue(DrakoPlatforms.checkResume());
    }

    @Test
    public void wifiInternetNeedsAConnectedWifiNetwork() {
        DrakoActivity activity = start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network, a disconnected Wi-Fi network and a connected mobile network
        // all give false, so the check needs both the Wi-Fi type and a connected state.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(DrakoPlatforms.isWifiInternet());
        setNetwork(activity, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(DrakoPlatforms.isWifiInternet());
        setNetwork(activity, ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(DrakoPlatforms.isWifiInternet());
    }
}
