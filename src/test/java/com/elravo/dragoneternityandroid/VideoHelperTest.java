/*
 * Tests the intro video path. DrakoPlatforms prepares and plays a file, which hides the game view
 * under a visible MyVideoView, and a touch, stopLogo or the video's completion ends it and brings
 * the game view back. It also checks how MyVideoView sizes itself from the video size and fit mode
 * held statically in VideoHelper. The measure test sets these directly before each measure pass.
 */
package com.elravo.dragoneternityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {
    /** Starts the app and plays an intro file made here, as the game does. */
    private static DrakoActivity playIntro() throws Exception {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        File intro = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(intro)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Idling the main looper after play lets any view changes posted to it run before the
        // views and video state are checked.
        DrakoPlatforms.prepareIntro(intro.getPath(), true);
        DrakoPlatforms.playIntro();
        shadowOf(Looper.getMainLooper()).idle();

        MyVideoView video = (MyVideoView) activity.findViewById(R.id.videoView);
        assertTrue(DrakoPlatforms.isLogo());
        assertEquals(View.VISIBLE, video.getVisibility());
        // While the intro plays, the game view is INVISIBLE rather than GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, activity.mGLView.getVisibility());
        assertEquals(intro.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        return activity;
    }

    private static void assertGameViewBack(DrakoActivity activity) {
        // Idles the looper first so any restore posted to the main thread has run; the video view
        // then ends GONE rather than INVISIBLE.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DrakoPlatforms.isLogo());
        assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.VISIBLE, activity.mGLView.getVisibility());
    }

    @Test
    public void introPlaysOverTheGameViewUntilATouchSkipsIt() throws Exception {
        DrakoActivity activity = playIntro();
        long now = SystemClock.uptimeMillis();
        // A touch down anywhere is consumed by the activity and skips the intro.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertGameViewBack(activity);
    }

    @Test
    public void stopLogoOrTheVideosEndRestoresTheGameView() throws Exception {
        DrakoActivity activity = playIntro();
        DrakoPlatforms.stopLogo();
        assertGameViewBack(activity);

        // A fresh activity and intro are needed because the first intro has already ended.
        activity = playIntro();
        MyVideoView video = (MyVideoView) activity.findViewById(R.id.videoView);
        // Calls the completion listener that the video view registered, as a finished playback
        // would.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertGameViewBack(activity);
    }

    @Test
    public void videoViewMeasuresToFitOrToFill() {
        MyVideoView view = new MyVideoView(Robolectric.buildActivity(DrakoActivity.class).setup().get());
        // In fit mode the video scales to fit inside the 1280x720 view and keeps its ratio:
        // 800x336 becomes 1280 wide by 1280*336/800 = 537.6, cut to 537, and 400x400 becomes
        // 720x720. In fill mode it covers the view instead: 800x336 becomes 720*800/336 = 1714.3,
        // cut to 1714, by 720, and 400x400 becomes 1280x1280. A 0x0 video size takes the full
        // view.
        int[][] cases = {
                // fit, video w, h, expected w, h in a 1280x720 view
                {1, 800, 336, 1280, 537}, {1, 400, 400, 720, 720},
                {0, 800, 336, 1714, 720}, {0, 400, 400, 1280, 1280}, {1, 0, 0, 1280, 720}};
        for (int[] c : cases) {
            // VideoHelper holds these values as statics, so each case overwrites them before
            // measuring.
            VideoHelper.mFitMode = c[0] == 1;
            VideoHelper.mVideoWidth = c[1];
            VideoHelper.mVideoHeight = c[2];
            view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            assertEquals(c[3], view.getMeasuredWidth());
            assertEquals(c[4], view.getMeasuredHeight());
        }
    }
}
