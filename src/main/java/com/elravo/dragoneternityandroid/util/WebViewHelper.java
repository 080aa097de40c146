/*
 * Configures the game's WebView. It picks the cache mode from the debuggable flag, enables zoom,
 * JavaScript, script-opened windows and DOM storage, and routes page loading into the activity's
 * progress bar. onPageStarted shows the bar at 0, onProgressChanged updates it, and onPageFinished
 * hides it, sets it to 100 and passes the URL to DrakoActivity.doLoadRequestCallBackFunction.
 * Every link is loaded inside the same WebView. A layout listener on the game surface reports to
 * the activity whether the soft keyboard is shown.
 */
package com.elravo.dragoneternityandroid.util;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewHelper {

    public static void setupWebView(final DrakoActivity drakoActivity, WebView browser, final ProgressBar progressBar, final Cocos2dxGLSurfaceView gameSurfaceView) {
        WebSettings webSettings = browser.getSettings();

        int flags = drakoActivity.getApplicationInfo().flags;
        // Only the FLAG_DEBUGGABLE bit is kept, so any nonzero result means a debuggable build.
        boolean isDebuggable = (0 != (flags &= ApplicationInfo.FLAG_DEBUGGABLE));

        // Debuggable builds always fetch from the network and ignore the cache. Other builds use
        // any cached copy, even if it is stale, and go to the network only when nothing is cached.
        if (isDebuggable)
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished (WebView view, String url) {
                DLog.e("DrakoActivity browser.onPageFinished url = "+url);
                DrakoActivity.doLoadRequestCallBackFunction(url);
                progressBar.setVisibility(View.GONE);
                drakoActivity.updateProgressBar(100);
                super.onPageFinished(view,url);
            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                DLog.e("DrakoActivity browser.onPageStarted url = "+url);
                progressBar.setVisibility(View.VISIBLE);
                // Reaches the activity through the static DrakoActivity.getContext rather than the
                // drakoActivity parameter, as onProgressChanged also does.
                DrakoActivity.getContext().updateProgressBar(0);
                super.onPageStarted(view,url,favicon);
            }

            // Older platforms call this String overload and newer ones call the WebResourceRequest
            // overload below; both load the URL in this view and return true, so no external
            // browser is opened.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                DLog.e("DrakoActivity browser.setWebViewClient url = "+url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlStr = request.getUrl().toString();
                view.loadUrl(urlStr);
                DLog.e("DrakoActivity browser.setWebViewClient url = "+urlStr);

                return true;

            }
        });

        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                DrakoActivity.getContext().updateProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        gameSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is covering part of the window
                int heightDiff = gameSurfaceView.getRootView().getHeight() - gameSurfaceView.getHeight();
                // The threshold is 128 pixels. For example, root 1920 minus surface 1200 gives
                // 720, which reports true, while a difference of 0 reports false. The check runs
                // on every global layout pass, so the activity is told repeatedly.
                DrakoActivity.getContext().onSoftKeyboardShown(heightDiff > 128 ? true : false);
            }
        });
    }
}
