package com.elravo.dragoneternityandroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elravo.dragoneternityandroid.billing.CombineBillingHelper;
import com.elravo.dragoneternityandroid.util.UnpackResources;
import com.elravo.dragoneternityandroid.util.WebViewHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: shows the game view with the intro video and the in-game browser over it,
 * unpacks the assets and hands Android's callbacks on to the helpers.
 */
public class DrakoActivity extends Cocos2dxActivity {
    private static DrakoActivity sContext = null;

    public Cocos2dxGLSurfaceView mGLView;
    private ProgressBar mProgressBar;

    public static DrakoActivity getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(R.layout.main);
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.gameView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        new VideoHelper();
        DrakoPlatforms.onCreate(this);
        WebViewHelper.setupWebView(this, (WebView) findViewById(R.id.browser), mProgressBar, mGLView);
        new UnpackResources(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                DLog.d("DrakoActivity: resources unpacked = "
                        + msg.getData().getBoolean(UnpackResources.MSG_UNPACKING_RESOURCES_FINISHED));
            }
        }).execute();
    }

    public void updateProgressBar(int progress) {
        mProgressBar.setProgress(progress);
    }

    /** Tells the game which page the in-game browser has finished loading. */
    public static native void doLoadRequestCallBackFunction(String url);

    /** Tells the game whether the soft keyboard covers part of the window. */
    public native void onSoftKeyboardShown(boolean shown);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (VideoHelper.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CombineBillingHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        CombineBillingHelper.INSTANCE.onDestroy(this);
        super.onDestroy();
    }
}
