/*
 * Checks how WebViewHelper configures the activity's browser WebView and wires it to the game. A
 * WebViewClient and a WebChromeClient drive the progress bar through a page load, and a finished
 * load is reported to NativeGame. Links are kept inside the same WebView, and changes in the GL
 * view's height are reported as the soft keyboard showing or hiding. A separate test shows that a
 * debuggable application switches the cache mode off.
 */
package com.elravo.dragoneternityandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.R;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {
    @Test
    public void browserPagesDriveTheProgressBarAndReachTheGame() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        WebView browser = (WebView) activity.findViewById(R.id.browser);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // NativeGame keeps a static record of calls, so it is emptied here and calls made during
        // activity setup do not satisfy the checks below.
        NativeGame.clear();

        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, browser.getSettings().getCacheMode());
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        assertTrue(browser.getSettings().getDomStorageEnabled());

        client.onPageStarted(browser, "https://game.example/news", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Page start shows the bar and resets it to 0 before any progress callback arrives.
        assertEquals(0, progress.getProgress());
        shadowOf(browser).getWebChromeClient().onProgressChanged(browser, 40);
        assertEquals(40, progress.getProgress());
        client.onPageFinished(browser, "https://game.example/news");
        // Page finish hides the bar and forces it to 100, whatever the last reported progress was.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
        assertTrue(NativeGame.calls().contains("doLoadRequestCallBackFunction(https://game.example/news)"));

        // Returning true means the client handled the URL itself, which it does by loading it into
        // the same browser, as the next line confirms.
        assertTrue(client.shouldOverrideUrlLoading(browser, "https://game.example/forum"));
        assertEquals("https://game.example/forum", shadowOf(browser).getLastLoadedUrl());

        // The first layout pass at full height reports the keyboard as hidden. Shrinking the view
        // by 200 pixels and dispatching again reports it as shown.
        activity.mGLView.getViewTreeObserver().dispatchOnGlobalLayout();
        activity.mGLView.layout(0, 0, activity.mGLView.getWidth(), activity.mGLView.getHeight() - 200);
        activity.mGLView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(NativeGame.calls().contains("onSoftKeyboardShown(false)"));
        assertTrue(NativeGame.calls().contains("onSoftKeyboardShown(true)"));
    }

    @Test
    public void debuggableBuildsSkipTheCache() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        // The flag must be set before setupWebView runs, because the cache mode is chosen at setup
        // time. That is also why a new WebView is configured instead of reusing the activity's
        // browser.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        WebView browser = new WebView(activity);
        WebViewHelper.setupWebView(activity, browser, new ProgressBar(activity), activity.mGLView);
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.getSettings().getCacheMode());
    }
}
