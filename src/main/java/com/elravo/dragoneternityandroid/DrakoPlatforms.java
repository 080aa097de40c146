/*
 * A static bridge of platform helpers. onCreate starts a background thread that fills the shared
 * adInfo field with the Google advertising id info; the id getters read that field and return an
 * empty string until the lookup has succeeded. Other helpers read and write the clipboard, webview
 * cookies and a launch counter kept in the activity's private preferences. Text measurement uses
 * Paint, and the keyboard calls are passed on to Cocos2dxGLSurfaceView. Store and intro video
 * calls are passed on unchanged to CombineBillingHelper and VideoHelper.
 */
package com.elravo.dragoneternityandroid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Keep;

import com.elravo.dragoneternityandroid.billing.CombineBillingHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class DrakoPlatforms {
	/**
	 * Volatile so that a value written by the lookup thread is seen by readers on other threads.
	 * It stays null until the lookup succeeds, and it stays null for good if the lookup throws one
	 * of the caught exceptions.
	 */
	private static volatile AdvertisingIdClient.Info adInfo;

	/**
	 * checkResume reports false once for a false value and then sets it back to true.
	 */
	public static boolean _checkResume = true;
	
	/**
	 * Returns at once; adInfo is filled in later on the worker thread, so id reads made soon after
	 * this call may still get an empty string.
	 */
	public static void onCreate( final DrakoActivity drakoActivity )
	{
		try
		{
			// The advertising id lookup blocks, so it runs off the calling thread
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// On any of the exceptions caught below, adInfo keeps its previous value,
						// which is null if no lookup has succeeded.
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo( drakoActivity );
					}
					catch( GooglePlayServicesNotAvailableException e )
					{
						e.printStackTrace();
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
					catch( GooglePlayServicesRepairableException e )
					{
						e.printStackTrace();
					}
				}
			} ).start();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static String getGoogleAdvertisingId()
	{
		// Covers both a lookup that has not finished yet and one that failed; callers get ""
		// instead of null.
		if( adInfo != null )
		{
			return adInfo.getId();
		}
		return "";
	}
	
	public static boolean getGoogleAdTrackingLimited()
	{
		return false;
	}
	
	public static String getAdvertisingId()
	{
		// getGoogleAdTrackingLimited always returns false, so this always yields the advertising
		// id, or "" before or without a successful lookup.
		return getGoogleAdTrackingLimited() == true
				? ""
				: getGoogleAdvertisingId();
	}
	
	public static String getRawToken() {
		return "";
	}

	public static void setAndroidInGameWebViewCookie( String url, String name, String value )
	{
		// CookieSyncManager.getInstance throws unless createInstance has run first, so this call
		// must come before the sync below.
		CookieSyncManager.createInstance(DrakoActivity.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null)
		{
			// The cookie's domain is the url's host; if Uri.parse finds no host, as with a url
			// that has no scheme, the whole url string is used. For name n, value v and host h the
			// cookie string is "n=v; domain=h".
			String host = Uri.parse(url).getHost();
			cookieManager.setCookie(url, (name + "=" + value + "; domain=" + (host != null ? host : url)));
			// Flushes the new cookie to storage.
			CookieSyncManager.getInstance().sync();
		}
	}

	public static String getClipboardText()
	{
		ClipboardManager clipboard = (ClipboardManager)DrakoActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if( clipboard != null )
		{
			ClipData clip = clipboard.getPrimaryClip();
			if( clip != null )
			{
				// Only the first clip item is read; an item with no text, such as a URI-only clip,
				// gives null text and so "".
				CharSequence clipboardText = clip.getItemAt(0).getText();
				if( clipboardText != null )
				{
					return clipboardText.toString();
				}
			}
		}
		return "";
	}

	public static void setClipboardText( String text )
	{
		ClipboardManager clipboard = (ClipboardManager)DrakoActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if( clipboard != null )
		{
			clipboard.setPrimaryClip( ClipData.newPlainText("DragonEternity", text) );
		}
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
	}

	public static int getLaunchesCount() {
		// Uses the activity's private preferences, the same store where InstallReferrerReceiver
		// saves the install referrer.
		SharedPreferences settings = DrakoActivity.getContext().getPreferences(Context.MODE_PRIVATE);
		int result = settings.getInt("LaunchCount", 0);
		DLog.d("DrakoPlatforms::getLaunchedCount = " + result);
		return result;
	}

	public static void incLaunchesCount() {
		// Read, add one, then write; a missing key reads as 0, so the first call stores 1.
		int count = getLaunchesCount();
		SharedPreferences settings = DrakoActivity.getContext().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int newCount = count + 1;
		editor.putInt("LaunchCount", newCount);
		DLog.d("DrakoPlatforms::incLaunchesCount = " + newCount);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static float getStringWidth(String text, String fontName, float fontSize) {
		Paint fontParams = new Paint();
		fontParams.setTypeface( Typeface.create(fontName, Typeface.NORMAL) );
		fontParams.setTextSize(fontSize);
		// The measured width is rounded up and 6 units of padding are added; a measured 47.2
		// becomes 48 and then 54.0.
		return 6 + (int) Math.ceil(fontParams.measureText(text, 0, text.length()));
	}

	public static float getStringHeight(String text, String fontName, float fontSize) {
		Paint fontParams = new Paint();
		fontParams.setTypeface( Typeface.create(fontName, Typeface.NORMAL) );
		fontParams.setTextSize(fontSize);
		Paint.FontMetrics pm = fontParams.getFontMetrics();
		// ascent is negative and descent positive, so their difference is the full line height;
		// with ascent -11.3 and descent 3.1 this gives 14.4, rounded up to 15, plus 1, which is
		// 16.0.
		return 1.0f + (int) Math.ceil(pm.descent - pm.ascent);
	}

	public static String getPackageName()
	{
		// Asks for the package that defines this resource id, which comes from the app's resources
		// rather than from Context.getPackageName.
		return DrakoActivity.getContext().getResources().getResourcePackageName( R.id.used_for_package_name_retrieval );
	}

	public static void setIMEKeyboardState(String textContent, boolean isOpen) {
		if (isOpen) {
			Cocos2dxGLSurfaceView.openIMEKeyboard(textContent);
		} else {
			Cocos2dxGLSurfaceView.closeIMEKeyboard();
		}
	}

	public static void setTextFieldText( String newText ) {
		DLog.d("DrakoPlatforms::setTextFieldText -> newText = " + newText);
		Cocos2dxGLSurfaceView.setTextFieldText(newText);
	}

	public static void setKeyboardImeOptions(int options) {
		Cocos2dxGLSurfaceView.setKeyboardImeOptions(options);
	}

	public static void setKeyboardInputType(int inputType) {
		Cocos2dxGLSurfaceView.setKeyboardInputType(inputType);
	}

	public static void rateTheGame( final String url )
	{
		// The intent is started from a new thread, and any failure to start it, such as no app
		// handling the url, is only printed.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData( Uri.parse( url ) );
					DrakoActivity.getContext().startActivity( intent );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		} ).start();
	}

	public static int getVisibleHeight() {
		Rect r = new Rect();
		// The visible display frame leaves out areas covered by system bars or the soft keyboard,
		// so this height shrinks while the keyboard is open.
		DrakoActivity.getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	public static int getVisibleWidth() {
		Rect r = new Rect();
		DrakoActivity.getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.right - r.left;
	}

	/**
	 * Store calls and their results pass through unchanged to CombineBillingHelper's static
	 * counterparts.
	 */
	public static void initStore()
	{
		CombineBillingHelper.initStoreStatic();
	}

	public static void onValidatePurchase( String targetPurchaseString )
	{
		CombineBillingHelper.onValidatePurchaseStatic( targetPurchaseString );
	}

	public static boolean isBillingSupported()
	{
		return CombineBillingHelper.isBillingSupportedStatic();
	}
	
	public static boolean buyItem( String itemId )
	{
		return CombineBillingHelper.buyItemStatic( itemId );
	}

	public static void restorePurchases()
	{
		CombineBillingHelper.restorePurchasesStatic();
	}

    /**
     * isLogo is true while VideoHelper has a video running and has not yet ended it.
     */
    public static void prepareIntro(String fileName, boolean fitMode) { VideoHelper.prepareIntro(fileName, fitMode); }
    public static void playIntro() { VideoHelper.playIntro(); }
    public static void playLogo() { VideoHelper.playLogo(); }
    public static void stopLogo() { VideoHelper.stopLogo(); }
	public static boolean isLogo() { return VideoHelper.isLogo(); }

	public static void requestBillingItemInfo( String itemId )
	{
		CombineBillingHelper.requestBillingItemInfoStatic( itemId );
	}

	public static boolean isWifiInternet()
	{
		DrakoActivity activity = DrakoActivity.getContext();
		// Without an activity, the result is reported as no Wi-Fi.
		if( activity == null)
		{
			return false;
		}

		ConnectivityManager conMgr = (ConnectivityManager) DrakoActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo network = conMgr.getActiveNetworkInfo();
		// True only for a connected network of type Wi-Fi; a mobile or any other active network
		// gives false.
		return (network != null && network.isConnected()) && (network.getType() == ConnectivityManager.TYPE_WIFI );
	}

	public static boolean checkResume()
	{
		// One-shot flag: a false value is reported once and then set back to true, so later calls
		// return true until something sets it to false again.
		if( !_checkResume )
		{
			_checkResume = true;
			DLog.e("~~~ checkResume% return false");
			return false;
		}
		DLog.e("~~~ checkResume% return true");
		return true;
	}

	@Keep
	public static void enterOnline()
	{
	}

}
