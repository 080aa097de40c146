/*
 * Hosts the game's GL view as the main activity. onCreate builds the layout, records this instance
 * as the static context that the piracy checks read, wires the browser and the progress bar,
 * starts asset unpacking and the licence check, and starts GIServices. Later lifecycle callbacks
 * go on to GIServices and the billing helper, and every touch goes first to VideoHelper, which may
 * consume it. Before onCreate has run, the signature check returns false through its catch and the
 * installer check throws NullPointerException.
 */
package com.elravo.dragoneternityandroid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elravo.dragoneternityandroid.billing.CombineBillingHelper;
import com.elravo.dragoneternityandroid.util.GILicenseChecker;
import com.elravo.dragoneternityandroid.util.UnpackResources;
import com.elravo.dragoneternityandroid.util.WebViewHelper;
import com.elravo.giservices.GIServices;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.security.MessageDigest;

/**
 * The game's activity: shows the game view with the intro video and the in-game browser over it,
 * unpacks the assets and hands Android's callbacks on to the helpers.
 */
public class DrakoActivity extends Cocos2dxActivity {
    /** Google Play Store's package: the installer a bought copy names. */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /** Base64 SHA-256 of the release signing certificate (a placeholder: no key is made). */
    private static final String SIGNING_CERTIFICATE_SHA256 = "YOUR_SIGNING_CERTIFICATE_SHA256";

    /**
     * Set only in onCreate and never cleared, so after onDestroy it still refers to the finished
     * activity.
     */
    private static DrakoActivity sContext = null;

    public Cocos2dxGLSurfaceView mGLView;
    private ProgressBar mProgressBar;

    public static DrakoActivity getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so every static getter and check called from here on
        // sees this instance.
        sContext = this;
        setContentView(R.layout.main);
        // The casts depend on the main layout's gameView and progressBar being of these types;
        // otherwise they throw ClassCastException.
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.gameView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The new instance is not kept; dispatchTouchEvent reaches VideoHelper only through its
        // static methods.
        new VideoHelper();
        DrakoPlatforms.onCreate(this);
        WebViewHelper.setupWebView(this, (WebView) findViewById(R.id.browser), mProgressBar, mGLView);
        // The handler is bound to the main looper, so handleMessage runs on the UI thread; it only
        // logs the flag under MSG_UNPACKING_RESOURCES_FINISHED, which reads as false when the
        // message lacks it.
        new UnpackResources(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                DLog.d("DrakoActivity: resources unpacked = "
                        + msg.getData().getBoolean(UnpackResources.MSG_UNPACKING_RESOURCES_FINISHED));
            }
        }).execute();
        // The check starts at once; its result arrives later in GILicenseChecker.mCheckStatus.
        GILicenseChecker.start(this);
        // On the first onCreate in a process, Init registers the object DrakoApplication built;
        // later activities find an instance and skip Init.
        if (GIServices.GetInstance() == null) {
            DrakoApplication.mGIServices.Init(this);
        }
        GIServices.GetInstance().OnCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GIServices.GetInstance().OnResume(this);
    }

    @Override
    protected void onPause() {
        // GIServices pauses before super.onPause, the reverse of onResume, where super runs first.
        GIServices.GetInstance().OnPause(this);
        super.onPause();
    }

    /** Piracy check: true only when the app is signed with the release certificate. */
    public static boolean verifySigningCertificate() {
        try {
            // GET_SIGNATURES yields the package's signing certificates; each is hashed with
            // SHA-256 and Base64-encoded without line breaks, the form the constant is compared
            // in.
            Signature[] signatures = sContext.getPackageManager().getPackageInfo(
                    sContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                if (SIGNING_CERTIFICATE_SHA256.equals(Base64.encodeToString(digest, Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing package, no SHA-256 provider or a null sContext, is
            // logged and counts as unverified.
            DLog.e("DrakoActivity: signing certificate not read: " + e);
        }
        // Also reached when no certificate matches or the array is empty.
        return false;
    }

    /** Piracy check: true only when the package manager names the Play Store as the installer. */
    public static boolean verifyInstallerId() {
        // getInstallerPackageName may return null; calling equals on the constant turns null into
        // a plain false.
        return PLAY_STORE_PACKAGE.equals(
                sContext.getPackageManager().getInstallerPackageName(sContext.getPackageName()));
    }

    public void updateProgressBar(int progress) {
        // mProgressBar is null until onCreate has run.
        mProgressBar.setProgress(progress);
    }

    /** Tells the game which page the in-game browser has finished loading. */
    public static native void doLoadRequestCallBackFunction(String url);

    /** Tells the game whether the soft keyboard covers part of the window. */
    public native void onSoftKeyboardShown(boolean shown);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // VideoHelper sees every touch first; when it returns true the event is consumed, and
        // neither the GL view nor the browser receives it.
        if (VideoHelper.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the billing helper and GIServices, whatever the request code.
        CombineBillingHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
        GIServices.GetInstance().OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Billing is released before super.onDestroy, while the activity is still alive.
        CombineBillingHelper.INSTANCE.onDestroy(this);
        super.onDestroy();
    }
}
