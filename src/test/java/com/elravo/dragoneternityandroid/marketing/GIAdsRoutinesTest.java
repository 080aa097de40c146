/*
 * Runs GIAdsRoutines against a local GIServer whose config enables Firebase and AWS analytics,
 * then checks what each sender received. Firebase gets only the events its config lists, plus the
 * user id. The AWS sender gets every game event, in order. A sender added later must be flushed
 * when the activity pauses.
 */
package com.elravo.dragoneternityandroid.marketing;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoApplication;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.GIServicesTest;
import com.elravo.giservices.stats.AWSSender;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.google.firebase.analytics.FirebaseAnalytics;

import giserver.GIServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GIAdsRoutinesTest {
    @Test
    public void gameEventsReachTheSendersTheConfigNamesThroughTheirFilters() throws Exception {
        GIServer server = new GIServer();
        server.setConfig(DrakoApplication.GI_PROJECT_ID, "{\"analytics\":{\"firebase\":{},"
                + "\"aws\":{\"app\":\"pinpoint-app\",\"key\":\"us-east-1:00000000-0000-0000-0000-000000000000\"}},"
                + "\"firebase\":{\"events\":[\"g_level_up\",\"g_purchase\",\"g_no_resource\"]}}");
        DrakoActivity activity = GIServicesTest.start(server);
        GIServices gi = GIServices.instance;
        // Waits until GIServices has initialised and sent the events held back during startup, so
        // the Firebase count taken next is a clean baseline.
        GIServicesTest.await(() -> gi.IsInited() && gi.delayedEvents.isEmpty());
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // Events logged during startup come before this index and are skipped below.
        int logged = firebase.events().size();

        GIAdsRoutines.onUserIdAvailable("u7");
        GIAdsRoutines.onStartGame();
        GIAdsRoutines.onLevelAchieved(7);
        GIAdsRoutines.onPurchase("Gems", "gems_100", "USD", 4.99);
        GIAdsRoutines.onTutorialStart();
        GIAdsRoutines.onTutorialFinish();
        GIAdsRoutines.onIntro(2);
        GIAdsRoutines.onBankInteraction(3, 1);
        GIAdsRoutines.onDBProfileCreated("u7");
        GIAdsRoutines.onNotEnoughResources("gold", 50, 0);
        GIAdsRoutines.onStartLoading();
        GIAdsRoutines.onFinishLoading();
        server.stop();

        List<String> events = firebase.events();
        // Only the three listed names reach Firebase, each with its parameters in name order. The
        // 0 passed as the last argument of onNotEnoughResources shows up as method=false.
        assertEquals(Arrays.asList("g_level_up{level=7}",
                "g_purchase{currency=USD, price=4.99, product_id=gems_100, product_name=Gems}",
                "g_no_resource{amount=50, method=false, resource=gold}"), events.subList(logged, events.size()));
        assertEquals("u7", firebase.userId());

        List<String> recorded = new ArrayList<String>();
        for (JSONObject event : ((AWSSender) gi.GetStats().GetSender(Stats.SENDER_AWS)).client.getAllEvents()) {
            recorded.add(event.getString("event_type"));
        }
        // The user id call adds no AWS event, so eleven events are expected, starting with
        // g_game_started.
        assertEquals(Arrays.asList("g_game_started", "g_level_up", "g_purchase", "g_tutorial_start", "g_tutorial_finish", "g_intro",
                "g_bank_window", "g_db_profile_created", "g_no_resource", "g_start_loading", "g_finish_loading"), recorded);

        // A sender added after startup must still be flushed when the activity is paused.
        StatsSender added = mock(StatsSender.class);
        gi.GetStats().WithSender(added);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        verify(added).Flush();
    }
}
