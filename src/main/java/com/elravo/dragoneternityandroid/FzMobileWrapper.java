/*
 * Bridges the game activity's lifecycle to an embedded FzView and a background FzService. onCreate
 * looks up the view by id, attaches MyObserver and starts FzService with the shared Settings, so
 * it has to run before the other methods can reach the view. Each method that touches fzView first
 * checks it for null and otherwise does nothing. currentLevel and version are static state that
 * MyGameValuesProvider reads on demand. fzViewShown is flipped by the observer's onShow and onHide
 * so that keys are routed to the view only while it is visible.
 */
package com.elravo.dragoneternityandroid;

import android.content.Intent;
import android.view.KeyEvent;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;
import com.elravo.fzmobile.gcm.GCMRegistrar;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.GameValuesProviderBase;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

public class FzMobileWrapper
{
    
    /**
     * Set true by MyObserver.onShow and false by onHide, and checked by onKeyDown.
     */
    static boolean fzViewShown = false;
    
    /**
     * Last level passed to levelSet, starting at 1; MyGameValuesProvider.getPlayerLevel reports it
     * as a string.
     */
    static int currentLevel = 1;
    
    /**
     * Null until onCreate finds the view in the activity layout, and stays null if the layout has
     * none, in which case every forwarding method is a no-op.
     */
    static FzView fzView = null;
    
    /**
     * Built at class load, but its provider reads version and currentLevel at call time, so later
     * assignments to those fields are still seen; onCreate hands it to FzService as an intent
     * extra.
     */
    static Settings settings = new Settings(new MyGameValuesProvider());
    
    /**
     * Empty until onCreate copies the Cocos2dx version into it.
     */
    static String version = "";
    
    public static void onResume(DrakoActivity activity)
    {
        if (fzView != null)
        {
            fzView.onResume();
        }
    }

    public static void onPause(DrakoActivity activity)
    {
        if (fzView != null)
        {
            fzView.onPause();
        }
    }

    /**
     * Stops the service started in onCreate; the view receives no destroy call here.
     */
    public static void onDestroy(DrakoActivity activity)
    {
        activity.stopService(new Intent(activity, FzService.class));
    }

    /**
     * Returns true only when the view exists, is currently shown and consumes the key, so the
     * caller falls back to its own handling otherwise; because the && short-circuits, a hidden
     * view never sees the key.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (fzView != null && fzViewShown && fzView.onKeyDown(keyCode, event))
        {
            return true;
        }
        return false;
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (fzView != null)
        {
            fzView.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The level is stored even without a view so the provider can report it; the controller update
     * is posted to the activity's UI thread so the view is only touched there.
     */
    public static void levelSet(final int lvl)
    {
        currentLevel = lvl;
        if (fzView != null)
        {
            DrakoActivity.getContext().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fzView.getController().setPlayerLevel(lvl);
                }
            });
        }
    }
    
    /**
     * One flag sets notification and push permission together; any exception from the controller
     * is logged and swallowed.
     */
    public static void allowFzMobile(boolean allow)
    {    
        DLog.e("~~~~~ allowFzMobile " + fzView);
        try
        {
            if (fzView != null)
            {
                fzView.getController().setNotificationsAllowed(allow);
                fzView.getController().setPushesAllowed(allow);
            }
            
        }
        catch (Exception ex)
        {
            DLog.e("Exception: " + ex);
        }
    }
    
    /**
     * Opens the view at its support FAQ location; exceptions are only logged.
     */
    public static void showFzMobile(DrakoActivity activity)
    {    
        DLog.e("~~~~~ showFzMobile " + fzView);
        try
        {
            if (fzView != null)
            {
                fzView.getController().showFunzay(Constants.Location.PAGE_SUPPORT_FAQ);
            }
            
        }
        catch (Exception ex)
        {
            DLog.e("Exception: " + ex);
        }
    }
    
    /**
     * Forwards the payment fields to the controller unchanged, and drops them silently when there
     * is no view.
     */
    public static void payment(final String id, final String cur, final double pr, final String mcur, final double amount)
    {
        if (fzView != null)
        {
            fzView.getController().savePayment(id, cur, pr, mcur, amount);
        }
    }
    
    public static String getRawToken(DrakoActivity activity)
    {
        return GCMRegistrar.getRegistrationId(activity);
    }
    
  
    /**
     * version is read first so the provider already has it when FzService starts; the support id
     * is cleared here and filled in later by startFzMobile.
     */
    public static void onCreate(DrakoActivity activity)
    {
        DLog.e("~~~~~ startFzMobile - appStart");

        version = Cocos2dxActivity.getVersion();
        fzView = (FzView) activity.findViewById(R.id.fzView);
        if(fzView != null){
            fzView.addObserver(new MyObserver());
            fzView.getController().setSupportId(null);
        }
        Intent intent = new Intent(activity, FzService.class);
        // The Settings object travels to the service as an intent extra under KEY_SETTINGS.
        intent.putExtra("KEY_SETTINGS", settings);
        activity.startService(intent);
    }
    
    /**
     * Pushes the activity's current player level and support id into the controller; skipped if
     * onCreate found no view.
     */
    public static void startFzMobile(DrakoActivity activity)
    {
        DLog.e("~~~~~ startFzMobile" + fzView);
        if (fzView != null)
        {
            fzView.getController().setPlayerLevel(DrakoActivity.getPlayerLevel());
            fzView.getController().setSupportId(DrakoActivity.getICSupportId());
        }
    }
    
    /**
     * Callback with an empty body, so any result passed to it is discarded.
     */
    static class MyGameCallCallback implements GameCallCallback{

        @Override
        public void callbackResult(Object result) {
            
        }
        
    }
    /**
     * Supplies configuration to Settings; game version and player level come from the static
     * fields at call time, so they follow onCreate and levelSet.
     */
    static class MyGameValuesProvider extends GameValuesProviderBase{
        @Override
        public String getConsumerKey() {
            return "YOUR_FUNZAY_CONSUMER_KEY";
        }

        @Override
        public String getConsumerSecret() {
            return "YOUR_FUNZAY_CONSUMER_SECRET";
        }

        @Override
        public String getGameVersion() {
            return version;
        }

        @Override
        public String getPlayerLevel() {
            // Converts the int to a decimal string, for example 12 becomes "12".
            return "" + currentLevel;
        }

        @Override
        public boolean isGcmEnabled() {
            return true;
        }

        @Override
        public String getCustomGcmSenderID() {
            return "YOUR_GCM_SENDER_ID";
        }

        
    }

    static class MyFacebookConnector implements FacebookConnector
    {
        @Override
        public void connect(String token, Error e)
        {
        }
    }
    
    /**
     * Attached to the view in onCreate; apart from returning null player info and refusing
     * Facebook tokens, only onShow and onHide change any state.
     */
    static class MyObserver implements FzObserver{

       

        @Override
        public PlayerInfo getPlayerInfo() {
            return null;
        }

        
        @Override
        public void onFacebookTokenRequested(String fbApplicationId, List permissions, FacebookConnector callback) {
            // Reports failure to the given connector straight away, with a null token and an
            // Error, rather than performing a login.
            callback.connect(null, new Error("Not implemented yet"));
        }
        
        @Override
        public void onGameCall(String methodName, JSONArray arguments, GameCallCallback callback) {
        }

        

        @Override
        public void didReceiveUnknownJSMessage(String method, String params) {
        }

        @Override
        public void onEventsCountChange(int eventsCount) {
        }

        @Override
        public void onHide() {
            fzViewShown = false;
        }

        @Override
        public void onNewsUpdate(int newsCount) {
        }

        @Override
        public void onOfferHide() {
        }

        @Override
        public void onOfferShow() {
        }

        @Override
        public void onShow() {
            fzViewShown = true;
        }

        @Override
        public void onUserData(String data) {
        }

        @Override
        public void onUserReward(String currency, int amount) {
        }
        
    }
}
