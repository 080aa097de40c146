/*
 * Launches DrakoActivity once and checks the startup wiring: the application class, its static
 * context and the activity's static context. It also checks that the layout holds the game view
 * together with the video view, the browser and the progress bar.
 */
package com.elravo.dragoneternityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsGameViewOverVideoBrowserAndProgressBar() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof DrakoApplication);
        assertNotNull(DrakoApplication.mContext);
        assertSame(activity, DrakoActivity.getContext());
        // mGLView must be the same object as the gameView in the layout, visible and already laid
        // out with a nonzero width.
        assertSame(activity.mGLView, activity.findViewById(R.id.gameView));
        assertEquals(View.VISIBLE, activity.mGLView.getVisibility());
        assertTrue(activity.mGLView.getWidth() > 0);
        assertTrue(activity.findViewById(R.id.videoView) instanceof MyVideoView);
        assertTrue(activity.findViewById(R.id.browser) instanceof WebView);
        assertTrue(activity.findViewById(R.id.progressBar) instanceof ProgressBar);
    }
}
