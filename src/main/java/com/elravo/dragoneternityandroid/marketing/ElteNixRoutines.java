/*
 * Maps game events onto ElteNix calls: purchases go to realPayment, levels to levelUp and the user
 * id to setUserId. Tutorial markers go to tutorialCompleted plus a named custom event. Every other
 * hook goes to customEvent, with or without a parameter set. init is the only method that hands
 * the Application and the two key constants to the SDK.
 */
package com.elravo.dragoneternityandroid.marketing;

import android.app.Application;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.elravo.dragoneternityandroid.DLog;

/**
 * Static forwarders from game events to the ElteNix SDK. Each event with parameters builds a new
 * CustomEventParams, so nothing carries over between calls. Parameter names come from the caller,
 * so one event name can be keyed differently at different call sites.
 */
public class ElteNixRoutines
{
    /**
     * Both key constants are read only by init, which passes them to ElteNix.init.
     */
    public final static String API_KEY    = "YOUR_ELTENIX_API_KEY";
    public final static String SECRET_KEY = "YOUR_ELTENIX_SECRET_KEY";

    public static void onPurchase(final String productName, final String productId, final String currency, final double cost) {
                                  // The argument order differs from this method's own (name, cost,
                                  // id, currency), and cost is narrowed from double to float, so
                                  // it keeps only about seven significant digits; for example 4.99
                                  // becomes the nearest float to 4.99.
                                  ElteNix.realPayment(productName, (float)cost, productId, currency); }

    public static void onLevelAchieved(final int level)                                     { ElteNix.levelUp(level); }

    /**
     * The id is logged before it is forwarded, so it appears in the debug log even if the SDK call
     * then throws.
     */
    public static void setUserId(final String userId)                                       { DLog.d("ElteNixRoutines::setUserId -> userId: " + userId);
                                                                                              ElteNix.setUserId(userId); }

    /**
     * Start is reported as tutorialCompleted(-1) and finish as tutorialCompleted(-2), each
     * followed by the caller's event name as a custom event, so every call produces two SDK
     * events.
     */
    public static void onTutorialStart(final String eventName)                              { ElteNix.tutorialCompleted(-1); ElteNix.customEvent(eventName); }
    public static void onTutorialFinish(final String eventName)                             { ElteNix.tutorialCompleted(-2); ElteNix.customEvent(eventName); }

    public static void onStartGame(final String eventName)                                  { ElteNix.customEvent(eventName); }

    /**
     * Sends one string parameter keyed by paramName; for example onIntro("intro", "id", "3") posts
     * event intro with {id: "3"}.
     */
    public static void onIntro(final String eventName, final String paramName, final String introId)                      {
                               final CustomEventParams parameters = new CustomEventParams(); parameters.putString(paramName, introId);

                               ElteNix.customEvent(eventName, parameters); }

    /**
     * Builds two parameters, the first as a string and the second as an integer, then sends them
     * under eventName.
     */
    public static void onBankInteraction(final String eventName, final String param1Name, final String param1Value, final String param2Name, final int param2Value) {
                                         final CustomEventParams parameters = new CustomEventParams();

                                                    parameters.putString(param1Name, param1Value);
                                                    parameters.putInteger(param2Name, param2Value);

                                         ElteNix.customEvent(eventName, parameters); }

    /**
     * The user id is sent as an ordinary string parameter under the caller-chosen key.
     */
    public static void onDBProfileCreated(final String eventName, final String paramName, final String userId) {
                                          final CustomEventParams parameters = new CustomEventParams(); parameters.putString(paramName, userId);

                                          ElteNix.customEvent(eventName, parameters); }

    /**
     * resourceName is used as the key and source as its value, so the resource name itself is
     * never sent as a value; countValue goes under countName as an integer.
     */
    public static void onNotEnoughResources(final String eventName, final String resourceName, final String source, final String countName, final int countValue) {
                                            final CustomEventParams parameters = new CustomEventParams();

                                                                    parameters.putString(resourceName, source);
                                                                    parameters.putInteger(countName, countValue);

                                            ElteNix.customEvent(eventName, parameters); }

    /**
     * The four loading hooks send only the event name with no parameters, so which phase is
     * reported depends entirely on the name the caller passes.
     */
    public static void onFirstLoadingStart(final String eventName)                          { ElteNix.customEvent(eventName); }
    public static void onFirstLoadingFinished(final String eventName)                       { ElteNix.customEvent(eventName); }
    public static void onStartLoading(final String eventName)                               { ElteNix.customEvent(eventName); }
    public static void onFinishLoading(final String eventName)                              { ElteNix.customEvent(eventName); }

    public static void onAssetsDownloadStart(final String eventName, final String param1Name, final String param1Value, final String param2Name, final int param2Value, final String param3Name, final String param3Value,
                                             final String param4Name, final String param4Value, final String param5Name, final int param5Value) {
                                             // Five parameters are added in argument order with
                                             // types string, integer, string, string, integer, one
                                             // per name/value pair.
                                             final CustomEventParams parameters = new CustomEventParams();

                                                                     parameters.putString(param1Name,  param1Value);
                                                                     parameters.putInteger(param2Name, param2Value);
                                                                     parameters.putString(param3Name,  param3Value);
                                                                     parameters.putString(param4Name,  param4Value);
                                                                     parameters.putInteger(param5Name, param5Value);

                                             ElteNix.customEvent(eventName, parameters); }

    public static void onAssetsDownloadFinish(final  String eventName, final String param1Name, final String param1Value, final String param2Name, final int param2Value, final String param3Name, final String param3Value,
                                             final String param4Name, final String param4Value, final String param5Name, final int param5Value) {
                                              // Uses the same five-parameter layout as
                                              // onAssetsDownloadStart, so only the event name
                                              // passed in tells start from finish.
                                              final CustomEventParams parameters = new CustomEventParams();
                                                                      parameters.putString(param1Name,  param1Value);
                                                                      parameters.putInteger(param2Name, param2Value);
                                                                      parameters.putString(param3Name,  param3Value);
                                                                      parameters.putString(param4Name,  param4Value);
                                                                      parameters.putInteger(param5Name, param5Value);

                                              ElteNix.customEvent(eventName, parameters); }

    public static void onFightStart(final String eventName, final String param1Name, final String param1Value) {
                                    // A single string parameter, the same shape as onIntro.
                                    final CustomEventParams parameters = new CustomEventParams(); parameters.putString(param1Name, param1Value);

                                    ElteNix.customEvent(eventName, parameters); }

    public static void onFightFinish(final String eventName, final String param1Name, final String param1Value, final String param2Name, final String param2Value) {
                                     // Both values are sent as strings, unlike the integer counts
                                     // in the loading and bank events.
                                     final CustomEventParams parameters = new CustomEventParams();
                                                             parameters.putString(param1Name, param1Value);
                                                             parameters.putString(param2Name, param2Value);

                                   ElteNix.customEvent(eventName, parameters); }

    /**
     * Passes the application and both class key constants straight to ElteNix.init.
     */
    public static void init(final Application application)                                  { ElteNix.init(application, API_KEY, SECRET_KEY); }

    public static void onAppLaunch(final String eventName, final String paramName, final int timesRunValue) {
                                   // The launch count is sent as an integer; for example a third
                                   // run sends {paramName: 3}.
                                   final CustomEventParams parameters = new CustomEventParams(); parameters.putInteger(paramName, timesRunValue);

                                   ElteNix.customEvent(eventName, parameters); }
}
