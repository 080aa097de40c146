/*
 * Starts and drives several marketing and analytics libraries (MobileAppTracker, Chartboost,
 * Facebook install publishing, AppsFlyer, Flurry, Google Analytics) from the game activity's
 * lifecycle. Most methods act only when DrakoPlatforms.isMarketingSDK() is true. Each method wraps
 * its library calls in a try block that prints and swallows any exception, so a failing library
 * never reaches the activity. onCreate picks store-specific ids for Kindle and other builds and
 * fills the static mobileAppTracker, which the later event, session and advertising-id methods
 * use, so onCreate has to run first.
 */
package com.elravo.dragoneternityandroid.util;

import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoPlatforms;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MarketingSDKHelper {

	private static Chartboost cb;
	/**
	 * Assigned in onCreate in both store branches; stays null when the marketing SDK is off, which
	 * is why onResume and the getters check it.
	 */
	private static MobileAppTracker mobileAppTracker = null;
	private static GoogleAnalytics mGaInstance;
    private static Tracker mGaTracker;
    /**
     * Shared by the setup in onCreate and the per-event tracking in onAction.
     */
    private static String appsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";

	public static void onCreate(final DrakoActivity drakoActivity){
    	DLog.d("MarketingSDKHelper::onCreate -> begin");
		DLog.d("MarketingSDKHelper::onCreate -> DrakoPlatforms.isMarketingSDK() = " + DrakoPlatforms.isMarketingSDK());
        DLog.d("MarketingSDKHelper::onCreate -> DrakoPlatforms.isAdsSupport() = " + DrakoPlatforms.isAdsSupport());
        
        // True when the app is built with FLAG_DEBUGGABLE; on non-Kindle builds it switches on
        // tracker debug mode and allows duplicate events.
        final boolean isDebuggable =  ( 0 != ( drakoActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
        
        if (DrakoPlatforms.isMarketingSDK()){

            try {
            	DLog.d("MarketingSDKHelper::onCreate -> 1");
                
                // Kindle and other builds get separate site ids; only the non-Kindle branch also
                // sets debugging, the user id and the advertising id.
                if(DrakoPlatforms.isKindle()) 
                {
                	final String APP_TRACKING_KEY = "YOUR_MAT_ADVERTISER_KEY";
                    final String APP_TRACKING_ID = "YOUR_MAT_ADVERTISER_ID";
                    final String APP_TRACKING_SITE_ID = "YOUR_MAT_KINDLE_SITE_ID";
                    
                    // init must precede getInstance, which returns the tracker that init set up.
                    MobileAppTracker.init(drakoActivity.getApplicationContext(), APP_TRACKING_ID, APP_TRACKING_KEY);

                    mobileAppTracker = MobileAppTracker.getInstance();

                    // Reads referral information from the activity; onResume repeats this each
                    // time the app comes back.
                    mobileAppTracker.setReferralSources(drakoActivity);
                    
                    // Used to set the App Site ID
                    mobileAppTracker.setSiteId(APP_TRACKING_SITE_ID);
                } 
                else 
                {
                	final String APP_TRACKING_KEY = "YOUR_MAT_ADVERTISER_KEY";
                    final String APP_TRACKING_ID = "YOUR_MAT_ADVERTISER_ID";
                    final String APP_TRACKING_SITE_ID = "YOUR_MAT_GOOGLE_SITE_ID";
                    
                    MobileAppTracker.init(drakoActivity.getApplicationContext(), APP_TRACKING_ID, APP_TRACKING_KEY);
                    
                    mobileAppTracker = MobileAppTracker.getInstance();

                    // Both follow isDebuggable, so non-debuggable builds run with debug off and
                    // duplicates rejected.
                    mobileAppTracker.setDebugMode(isDebuggable);
                    mobileAppTracker.setAllowDuplicates(isDebuggable);
                    
                    DLog.d("MarketingSDKHelper::onCreate -> NOT Kindle, mobileAppTracker = " + mobileAppTracker);
                    
                    mobileAppTracker.setReferralSources(drakoActivity);
                    
                    // Used to set the App Site ID
                    mobileAppTracker.setSiteId(APP_TRACKING_SITE_ID);

                    DLog.d("MarketingSDKHelper::onCreate -> 2");
                    // Ties tracked events to the game's UUID from DrakoActivity.
                    mobileAppTracker.setUserId(DrakoActivity.getUuid());
                    
                    DLog.d("Mobile App Tracker SDK version " + mobileAppTracker.getSDKVersion());
                
                    DLog.d("MarketingSDKHelper::onCreate -> 2.1");
                    
                    //It should be run on separate thread
                    new Thread(
                    		new Runnable()
                    		{
                    			public void run()
                    			{
		                    		try {
		                    			
		                    			// getAdvertisingIdInfo blocks on Google Play services, so
		                    			// it runs on a new thread and onCreate carries on without
		                    			// waiting for it.
		                    			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(drakoActivity);
		                    			DLog.d("MarketingSDKHelper::onCreate -> AdvertisingIdClient.Info adInfo = " + adInfo);
		                    			if(adInfo != null)
                                        {
		                    				DLog.d("MarketingSDKHelper::onCreate -> adInfo.getId() = " + adInfo.getId());
											DLog.d("MarketingSDKHelper::onCreate -> adInfo.isLimitAdTrackingEnabled() = " + adInfo.isLimitAdTrackingEnabled());
											
											// Passes the limit-ad-tracking setting along with the
											// id; the getters at the end of the class read both
											// back from the tracker.
											mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                                        }
		                    			
		            					// Reached only if the id lookup did not throw, because it
		            					// follows that lookup in the same try block.
		            					AppsFlyerLib.setCollectAndroidID(true);
		                    		} 
		                    		catch (IOException e) 
		                    		{
		                    			// Unrecoverable error connecting to Google Play services (e.g.,
		                    			// the old version of the service doesn't support getting AdvertisingId).
		                    			e.printStackTrace();
		                    		} 
		                    		catch (GooglePlayServicesNotAvailableException e) 
		                    		{
		                    			// Google Play services is not available entirely.
		                    			e.printStackTrace();
		                    		} 
		                    		catch (GooglePlayServicesRepairableException e) 
		                    		{
		                    			// Google Play Services is missing or out of date 
		                    			// and the user may be able to fix the problem.
		                    			e.printStackTrace();
		                    		}
                    			}
                    		}            	
                    ).start();
                }
                
                DLog.d("MarketingSDKHelper::onCreate -> 3");
                
                DLog.d("MarketingSDKHelper::onCreate -> 4");
                
                DLog.d("MarketingSDKHelper::onCreate -> Chartboost.sharedChartboost() = " + cb);
                
                // Each store has its own Chartboost app id and signature; in both branches
                // startWithAppId runs before Chartboost.onCreate.
                if(DrakoPlatforms.isKindle()){
                	final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_KINDLE_APP_ID";
                    final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_KINDLE_APP_SIGNATURE";
                	Chartboost.startWithAppId(drakoActivity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
                    Chartboost.onCreate(drakoActivity);
                }
                else{
                    final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_GOOGLE_APP_ID";
                    final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_GOOGLE_APP_SIGNATURE";
                    Chartboost.startWithAppId(drakoActivity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
                    Chartboost.onCreate(drakoActivity);
                }
                DLog.d("MarketingSDKHelper::onCreate -> 5");

                if (!DrakoPlatforms.isAdsSupport()) {
                    DLog.d("MarketingSDKHelper::onCreate - Ads not support");
                } else {
                        String chartboostData = "version:" + Cocos2dxActivity.getVersion() + ",store:google,skippable";
                }
                DLog.d("MarketingSDKHelper::onCreate -> 6");
                
                // Reports the install to Facebook asynchronously, then tags the library with the
                // game version.
                Settings.publishInstallAsync(drakoActivity, "YOUR_FACEBOOK_APP_ID");
                Settings.setAppVersion(Cocos2dxActivity.getVersion());
                
                DLog.e("Facebook SDK version " + Settings.getSdkVersion());
                
                // Set AppsFlyer Developer Key
                AppsFlyerLib.setAppsFlyerKey(appsFlyerDevKey);

        		//Flurry Agent        
        		FlurryAgent.onStartSession(drakoActivity, "YOUR_FLURRY_API_KEY");
        		// On the first run Flurry logs firstRun and both AppsFlyer and the tracker record
        		// the install; every later launch logs run instead.
        		if(DrakoActivity.isFirstRun()){
	    			FlurryAgent.logEvent("firstRun");
	    			
	    			AppsFlyerLib.sendTracking(drakoActivity.getApplicationContext());
	    			mobileAppTracker.measureEvent("install");
	    		}
	    		else
	    			FlurryAgent.logEvent("run");
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            DLog.d("MarketingSDKHelper::onCreate -> end");
        }
	}
	
	/**
	 * The open event, Google Analytics start and Chartboost start share one try block, so an
	 * exception in any call skips those after it.
	 */
	public static void onStart(final DrakoActivity drakoActivity){
		if (DrakoPlatforms.isMarketingSDK()){
			try {			

				mobileAppTracker.measureEvent("open");
				
				mGaInstance = GoogleAnalytics.getInstance(drakoActivity);

	            EasyTracker.getInstance(drakoActivity).activityStart(drakoActivity);
	            
				Chartboost.onStart(drakoActivity);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    /**
     * Runs whether or not isMarketingSDK is set; the tracker part is null-checked and refreshes
     * referral sources before measuring a session.
     */
    public static void onResume(DrakoActivity drakoActivity) {
    	DLog.d("MarketingSDKHelper::onResume");
    	try {
    		if(mobileAppTracker != null)
			{
    			mobileAppTracker.setReferralSources(drakoActivity);
    			mobileAppTracker.measureSession();
			}
    		Chartboost.onResume(drakoActivity);
    	} catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    public static void onPause(DrakoActivity drakoActivity) {
    	DLog.d("MarketingSDKHelper::onPause");
    }

    /**
     * Mirrors onStart: a close event, then Google Analytics and Chartboost stop, in one try block.
     */
    public static void onStop(final DrakoActivity drakoActivity) {
    	DLog.d("MarketingSDKHelper::onStop");
    	if (DrakoPlatforms.isMarketingSDK()){
    		try {
    			mobileAppTracker.measureEvent("close");


    			EasyTracker.getInstance(drakoActivity).activityStop(drakoActivity);
    			Chartboost.onStop(drakoActivity);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }

    /**
     * Ends the Flurry session opened in onCreate and tears down Chartboost.
     */
    public static void onDestroy(DrakoActivity drakoActivity) {
    	
    	if (DrakoPlatforms.isMarketingSDK()){
    		try {
    			//Flurry Agent
	    		FlurryAgent.onEndSession(drakoActivity);
	    		
	            //chartboost
	                Chartboost.onDestroy(drakoActivity);
    		} catch (Exception ex) {
        		ex.printStackTrace();
    		}
    	}
	}
    
    public static void onSkip(final DrakoActivity drakoActivity){
    	if (DrakoPlatforms.isMarketingSDK()){
            try {
            	// Records a skip event on the tracker.
            	mobileAppTracker.measureEvent("skip");
    		} catch (Exception ex){
        		ex.printStackTrace();
    		}
		}
	}

    /**
     * Not gated by isMarketingSDK; builds a purchase event carrying the revenue, the currency code
     * and the receipt data with its signature, and any exception is printed and dropped.
     */
    public static void onPayment(String data, String sign, double revenue, String currency) {
    	try
    	{
    		DLog.d("MarketingSDKHelper::onPayment " + revenue + " " + currency + " " + data + "\n" + sign);
    		//M.A.T.
    		mobileAppTracker.measureEvent(new MATEvent("purchase").withRevenue(revenue).withCurrencyCode(currency).withReceipt(data,sign));
    		
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}   	
    }
            
            
    /**
     * Sends the same action name to the tracker and to AppsFlyer; the AppsFlyer call is skipped
     * when DrakoActivity has no current context, and an empty string is passed as the event value.
     */
    public static void onAction(String trackAction) {
        if (DrakoPlatforms.isMarketingSDK()) {
            try {
            	mobileAppTracker.measureEvent(trackAction);

				//AppsFlyer event tracking
				if(DrakoActivity.getContext() != null){
					AppsFlyerLib.sendTrackingWithEvent(DrakoActivity.getContext().getApplicationContext(), appsFlyerDevKey, trackAction, "");
				}
    		} catch (Exception ex) {
        		ex.printStackTrace();
    		}
        }
    }
    
    /**
     * Returns the tracker's advertising id, or an empty string when the tracker or the id is null
     * or the call throws.
     */
    public static String getGoogleAdvertisingId()
    {
    	try{
    	    if(mobileAppTracker != null)
    	    {
    	        String googleAdvertisingId = mobileAppTracker.getGoogleAdvertisingId();
    	        if(googleAdvertisingId != null)
    	            return googleAdvertisingId;
    	    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
    }
    
    /**
     * Falls back to true, treating ad tracking as limited, when the tracker is missing or the call
     * fails.
     */
    public static boolean getGoogleAdTrackingLimited()
    {
    	try{
    		if(mobileAppTracker != null){
    			return mobileAppTracker.getGoogleAdTrackingLimited();
    		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
    }
    
    public static void enterOnline(){
    	if (!DrakoPlatforms.isMarketingSDK()){
    		
		}
    }
}
