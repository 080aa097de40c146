/*
 * Runs GIServices against a local GIServer that serves configs and files and records each request
 * as "function?query". The tests cover settings loading and reloading, delayed analytics events,
 * conversion and ADVID reporting, the fresh-install check, batched HTTP, the download queue and
 * ads initialisation. start() replaces the static GIServices and points it at the server before
 * the activity is built. await() polls background work, and count() tallies the recorded requests
 * for one function.
 */
package com.elravo.giservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoApplication;
import com.elravo.dragoneternityandroid.marketing.GIAdsRoutines;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GIDownloadQueueListener;
import com.elravo.giservices.utils.GIHTTPBatching;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import giserver.GIServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GIServicesTest {
    /**
     * A new server is created for each test in setUp and stopped in tearDown, so request counts
     * never carry over between tests.
     */
    private GIServer server;
    private DrakoActivity activity;

    /** Starts the app against the GI server stand-in; the app makes one GIServices per process, this JVM runs many. */
    public static DrakoActivity start(GIServer server) {
        // instance is static and survives between tests in this JVM, so it is reset before a fresh
        // GIServices is built.
        GIServices.instance = null;
        DrakoApplication.mGIServices = new GIServices(RuntimeEnvironment.getApplication(), DrakoApplication.GI_PROJECT_ID);
        // The server URL is set before the activity starts, so the very first settings fetch
        // already goes to the local server.
        GIServices.SetServer(server.url());
        return Robolectric.buildActivity(DrakoActivity.class).setup().get();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 250 × 20 ms, about five seconds. It never idles the main looper, so it
        // only suits conditions that background threads satisfy. The final assertion fails the
        // test on timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int count(String func) {
        int n = 0;
        for (String request : server.requests()) {
            // The "?" suffix makes "config" match only "config?..." requests and not a longer
            // function name that starts with the same letters.
            n += request.startsWith(func + "?") ? 1 : 0;
        }
        return n;
    }

    @Before
    public void setUp() throws Exception {
        server = new GIServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsWaitForSettingsThatLoadWhenTheNetworkComesBack() throws Exception {
        activity = start(server);
        GIServices gi = GIServices.instance;
        // No config is registered yet, so the first settings load fails.
        await(() -> gi.settingsState == GIServices.SettingsState.SS_FAILED);
        // The events already logged are counted so that only events logged later are compared
        // below.
        int logged = FirebaseAnalytics.getInstance(activity).events().size();

        GIAdsRoutines.onStartGame();
        // Starting the game makes a second config request, which fails too, so the game-started
        // event is held in delayedEvents.
        await(() -> count("config") == 2 && gi.settingsState == GIServices.SettingsState.SS_FAILED);
        assertEquals(1, gi.delayedEvents.size());

        // The config turns on Firebase analytics for g_game_started. It also carries values of
        // several shapes to exercise the typed getters at the end of the test.
        server.setConfig(DrakoApplication.GI_PROJECT_ID, "{\"analytics\":{\"firebase\":{}},\"firebase\":{\"events\":[\"g_game_started\"]},"
                + "\"n\":\"5\",\"s\":\"abc\",\"j\":\"{\\\"a\\\":1}\",\"o\":{\"b\":2},\"bad\":\"x\"}");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped and then restored. Each broadcast is delivered by idling the main
        // looper, and the reconnect is what triggers the settings reload.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> gi.IsInited() && gi.delayedEvents.isEmpty());
        List<String> events = FirebaseAnalytics.getInstance(activity).events();
        // Exactly one new event is logged: the delayed one, with empty parameters.
        assertEquals(Collections.singletonList("g_game_started{}"), events.subList(logged, events.size()));
        assertTrue(gi.delayedEvents.isEmpty());
        assertTrue(new File(activity.getCacheDir(), GISettings.SETTINGS_CACHE).exists());
        // The device id is also stored as the "devid" setting.
        assertEquals(gi.GetUser().GetDeviceID(), gi.GetSettingString("devid", null));

        GISettings settings = gi.GetSettings();
        assertEquals(5, settings.GetSettingInt("n", 0));
        // "abc" does not parse as an int, so the default 7 comes back. "5" does parse, even though
        // it is stored as a string.
        assertEquals(7, settings.GetSettingInt("s", 7));
        assertEquals(3, settings.GetSettingInt("absent", 3));
        assertEquals(1, settings.GetSettingJSON("j").getInt("a"));
        assertEquals(2, settings.GetSettingJSON("o").getInt("b"));
        // A string that is not JSON gives null, whereas "j" holds a JSON string that parses into
        // an object.
        assertNull(settings.GetSettingJSON("bad"));
        assertNull(settings.GetSettingJSON("absent"));
    }

    @Test
    public void conversionAndAdvidAreReportedOnce() throws Exception {
        start(server);
        GIServices gi = GIServices.instance;
        Map<String, String> conversion = Collections.singletonMap("campaign", "c1");
        gi.WithConversion(conversion);
        // A stored conversion_hash shows that the first conversion has been processed.
        await(() -> gi.GetSettingLong("conversion_hash", -1) != -1);
        // Repeating the same map and passing null send no further conversion, and null leaves
        // campaign empty.
        gi.WithConversion(conversion);
        gi.WithConversion(null);
        assertEquals("", gi.campaign);

        gi.WithADVID("ad-1");
        Thread.sleep(200);
        // The ADVID is held back while no user id is known, so no advid request goes out.
        assertEquals(0, count("advid"));
        GIAdsRoutines.onUserIdAvailable("u1");
        await(() -> !gi.IsADVIDPending());
        gi.WithUser("u2");
        Thread.sleep(200);
        // The later WithUser("u2") does not resend either report, and the ADVID went out with the
        // first user id, u1.
        assertEquals(1, count("conversion"));
        assertEquals(1, count("advid"));
        assertTrue(server.requests().toString().contains("user_id=u1"));
    }

    @Test
    public void installIsFreshForTheGivenHours() throws Exception {
        start(server);
        // The timestamp is in seconds and set one hour ago, so the install is fresh within 24
        // hours but not within 1 hour.
        GIServices.instance.SetSetting("install_timestamp", System.currentTimeMillis() / 1000 - 3600);
        assertTrue(GIServices.instance.IsFreshInstall(24));
        assertFalse(GIServices.instance.IsFreshInstall(1));
    }

    @Test
    public void batchGivesEachRequestItsOwnAnswer() throws Exception {
        start(server);
        server.setConfig("p1", "{\"v\":1}");
        server.setConfig("p2", "{\"v\":2}");
        Map<String, String> answers = new ConcurrentHashMap<String, String>();
        // Requests made between StartBatching and EndBatching are sent as one batch request, yet
        // each listener receives only its own part. p3 has no config, so its part fails as
        // non-200.
        GIHTTPBatching.StartBatching();
        for (String app : new String[] {"p1", "p2", "p3"}) {
            new GIHTTPHelper(AdsSettings.GI_SETTINGS_URL + "app=" + app).MakeRequest(false, new GIHTTPListener() {
                public void OnSuccess(String data) { answers.put(app, data); }
                public void OnError(String error) { answers.put(app, "error: " + error); }
            });
        }
        GIHTTPBatching.EndBatching();
        await(() -> answers.size() == 3);
        assertEquals("{\"v\":1}", answers.get("p1"));
        assertEquals("{\"v\":2}", answers.get("p2"));
        assertEquals("error: " + AdsSettings.FAIL_REASON_NON_200, answers.get("p3"));
        assertEquals(1, count("batch"));

        // With the server stopped, the batch request itself fails, and every request in it gets
        // FAIL_REASON_BATCH_FAILED.
        server.stop();
        GIHTTPBatching.StartBatching();
        new GIHTTPHelper(AdsSettings.GI_SETTINGS_URL + "app=p1").MakeRequest(false, new GIHTTPListener() {
            public void OnSuccess(String data) { answers.put("after stop", data); }
            public void OnError(String error) { answers.put("after stop", error); }
        });
        GIHTTPBatching.EndBatching();
        await(() -> answers.containsKey("after stop"));
        assertEquals(AdsSettings.FAIL_REASON_BATCH_FAILED, answers.get("after stop"));
    }

    @Test
    public void filesQueuedOneAfterTheOtherBothDownload() throws Exception {
        activity = start(server);
        server.setFile("a", "first".getBytes());
        server.setFile("b", "second".getBytes());
        BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        // each file is queued as soon as the one before ends, while that worker is still winding up
        List<String> names = new ArrayList<String>(Collections.nCopies(1000, "none"));
        names.addAll(Arrays.asList("a", "b"));
        for (String name : names) {
            File file = new File(activity.getFilesDir(), name);
            GIServices.instance.GetDownloadQueue().AddItemToDownload(server.url() + "files/" + name, file.getPath(), new GIDownloadQueueListener() {
                public void ItemDownloaded() { results.add(name + " ok"); }
                public void ItemFailed(String error) { results.add(name + " failed"); }
            });
            // Each item is queued only after the previous result arrives. A missing result within
            // five seconds yields null and fails the test.
            assertEquals(name + (name.equals("none") ? " failed" : " ok"), results.poll(5, TimeUnit.SECONDS));
        }
        assertEquals("first", new String(Files.readAllBytes(new File(activity.getFilesDir(), "a").toPath())));
        assertEquals("second", new String(Files.readAllBytes(new File(activity.getFilesDir(), "b").toPath())));
        assertFalse(new File(activity.getFilesDir(), "none").exists());
    }

    @Test
    public void initAdsWithoutTheModuleGivesNullAndOnlyOnce() throws Exception {
        activity = start(server);
        // Without the ads module InitAds returns null and registers no services, yet it still
        // marks ads as initialised, so the second call throws.
        assertNull(GIServices.instance.InitAds(activity));
        assertTrue(GIServices.instance.GetServices().isEmpty());
        try {
            GIServices.instance.InitAds(activity);
            fail();
        } catch (Exception e) {
            assertEquals("Ads already inited", e.getMessage());
        }
    }
}
