/*
 * Forwards game events to the Facebook App Events logger held in a static field. init sets up the
 * SDK, activates app-event tracking for the Application and creates the logger. Every other method
 * dereferences that field, so each throws NullPointerException if called before init. Events carry
 * either no parameters or a fresh Bundle built from caller-supplied key/value pairs. The level and
 * purchase events are the exceptions and use fixed keys.
 */
package com.elravo.dragoneternityandroid.marketing;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elravo.dragoneternityandroid.DrakoApplication;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookRoutines
{
    /**
     * Stays null until init assigns it. It is public and non-final, so any code can replace it,
     * and a replacement affects every later call.
     */
    public static AppEventsLogger m_appEventsLogger;

    public static void onStartGame(final String eventName)                                  { m_appEventsLogger.logEvent(eventName); }

    /**
     * The key fb_level and the event name fb_mobile_level_achieved are fixed here, so the caller
     * supplies only the number.
     */
    public static void onLevelAchieved(final int level)                                     { final Bundle parameters = new Bundle();
                                                                                              parameters.putInt("fb_level", level);

                                                                                              m_appEventsLogger.logEvent("fb_mobile_level_achieved", parameters); }

    /**
     * BigDecimal.valueOf uses the double's shortest string form, so 4.99 stays 4.99.
     * Currency.getInstance throws for null or a code that is not ISO 4217, and the exception
     * leaves the method before logPurchase runs. The product name rides along under the key name.
     */
    public static void onPurchase(final String name, final String currency, final double amount) {
                                  final Bundle parameters = new Bundle();
                                  parameters.putString("name", name);

                                  m_appEventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), parameters); }

    /**
     * Tutorial start and finish log only the event name; there is no separate tutorial call as in
     * the ElteNix routines.
     */
    public static void onTutorialStart(final String eventName)                              { m_appEventsLogger.logEvent(eventName); }
    public static void onTutorialFinish(final String eventName)                             { m_appEventsLogger.logEvent(eventName); }

    public static void onIntro(final String eventName, final String paramName, final String introId)          {
                               // The same one-string-parameter layout as the ElteNix onIntro,
                               // built as an Android Bundle.
                               final Bundle parameters = new Bundle(); parameters.putString(paramName, introId);

                               m_appEventsLogger.logEvent(eventName, parameters); }

    /**
     * Bundle string and int entries share one key space, so if param1Name equals param2Name the
     * integer put replaces the string.
     */
    public static void onBankInteraction(final String eventName, final String param1Name, final String param1Value, final String  param2Name, final int param2Value) {
                                         final Bundle parameters = new Bundle();
                                                      parameters.putString(param1Name,  param1Value);
                                                      parameters.putInt(param2Name, param2Value);

                                         m_appEventsLogger.logEvent(eventName, parameters); }

    public static void onDBProfileCreated(final String eventName, final String paramName, final String userId) {
                                          // The user id is sent as an ordinary string value under
                                          // paramName.
                                          final Bundle parameters = new Bundle(); parameters.putString(paramName, userId);

                                          m_appEventsLogger.logEvent(eventName, parameters); }

    /**
     * The first pair is a generic name/value, whereas the ElteNix counterpart uses the resource
     * name as the key; the Bundle gets one string and one int.
     */
    public static void onNotEnoughResources(final String eventName, final String param1Name, final String param1Value, final String param2Name,    final int param2Value ) {
                                            final Bundle parameters = new Bundle();

                                                         parameters.putString(param1Name, param1Value);
                                                         parameters.putInt(param2Name, param2Value);

                                            m_appEventsLogger.logEvent(eventName, parameters); }

    /**
     * Each loading hook logs a bare event with no Bundle.
     */
    public static void onFirstLoadingStart(final String eventName)                          { m_appEventsLogger.logEvent(eventName); }
    public static void onFirstLoadingFinished(final String eventName)                       { m_appEventsLogger.logEvent(eventName); }
    public static void onStartLoading(final String eventName)                               { m_appEventsLogger.logEvent(eventName); }
    public static void onFinishLoading(final String eventName)                              { m_appEventsLogger.logEvent(eventName); }

    public static void onAssetsDownloadStart(final String eventName, final String param1Name, final String param1Value, final String  param2Name, final int param2Value, final String param3Name, final String param3Value,
                                             final String param4Name, final String param4Value, final String param5Name, final int param5Value)  {
                                             // Five entries are added in argument order with types
                                             // string, int, string, string, int; a repeated name
                                             // keeps only its last value.
                                             final Bundle parameters = new Bundle();

                                                          parameters.putString(param1Name,  param1Value);
                                                          parameters.putInt(param2Name, param2Value);
                                                          parameters.putString(param3Name,  param3Value);
                                                          parameters.putString(param4Name,  param4Value);
                                                          parameters.putInt(param5Name, param5Value);

                                             m_appEventsLogger.logEvent(eventName, parameters); }

    public static void onAssetsDownloadFinish(final String eventName, final String param1Name, final String param1Value, final String param2Name, final int param2Value, final String param3Name, final String param3Value,
                                             final String param4Name, final String param4Value, final String param5Name, final int param5Value) {
                                              // Identical Bundle layout to onAssetsDownloadStart;
                                              // only eventName tells the two apart.
                                              final Bundle parameters = new Bundle();

                                                           parameters.putString(param1Name,  param1Value);
                                                           parameters.putInt(param2Name, param2Value);
                                                           parameters.putString(param3Name,  param3Value);
                                                           parameters.putString(param4Name,  param4Value);
                                                           parameters.putInt(param5Name, param5Value);

                                              m_appEventsLogger.logEvent(eventName, parameters); }

    public static void onFightStart(final String eventName, final String paramName, final String fightName) {
                                    // One string parameter carrying the fight name under the
                                    // caller's key.
                                    final Bundle parameters = new Bundle(); parameters.putString(paramName, fightName);

                                    m_appEventsLogger.logEvent(eventName, parameters); }

    public static void onFightFinish(final String eventName, final String param1Name, final String param1Value, final String param2Name, final String param2Value) {
                                     // Both values go in as strings.
                                     final Bundle parameters = new Bundle();
                                                  parameters.putString(param1Name, param1Value);
                                                  parameters.putString(param2Name, param2Value);

                                     m_appEventsLogger.logEvent(eventName, parameters); }

    public static void init(final Application application)                                  {
        // sdkInitialize runs first so that activateApp and newLogger find the SDK set up. The SDK
        // and the logger use DrakoApplication.mContext, while activation uses the Application
        // passed in.
        FacebookSdk.sdkInitialize(DrakoApplication.mContext);
        AppEventsLogger.activateApp(application);

        // Only after this assignment can the other methods run without a null dereference.
        m_appEventsLogger = AppEventsLogger.newLogger(DrakoApplication.mContext);
    }

    public static void onAppLaunch(final String eventName, final String paramName, final int timesRunValue) {
                                   // The run count goes in as an int; for example a fifth launch
                                   // logs {paramName: 5}.
                                   final Bundle parameters = new Bundle(); parameters.putInt(paramName, timesRunValue);

                                   m_appEventsLogger.logEvent(eventName, parameters); }
}
