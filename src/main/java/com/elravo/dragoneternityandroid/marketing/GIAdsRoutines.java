/*
 * Forwards game events to the stats object of the shared GIServices instance. The exception is
 * onUserIdAvailable, which attaches the user id through WithUser. Unlike the other routines
 * classes, event names and keys are fixed by the method called, and numbers are turned into
 * strings or booleans before sending.
 */
package com.elravo.dragoneternityandroid.marketing;

import com.elravo.giservices.GIServices;

public class GIAdsRoutines
{
    public static void onStartGame()                                                        { GIServices.instance.GetStats().EventGameStarted(); }

    public static void onLevelAchieved(final int level)                                     { GIServices.instance.GetStats().EventLevelUp(level); }

    public static void onPurchase(final String productName, final String productId, final String currency, final double cost) {
                                  // cost is passed as its String.valueOf text, so 4.99 becomes
                                  // "4.99" and 5.0 becomes "5.0".
                                  GIServices.instance.GetStats().EventPurchase(productName, productId, String.valueOf(cost), currency); }

    public static void onUserIdAvailable(final String userId)                               { GIServices.instance.WithUser(userId); }
    public static void onTutorialStart()                                                    { GIServices.instance.GetStats().EventTutorialStart(); }
    public static void onTutorialFinish()                                                   { GIServices.instance.GetStats().EventTutorialFinish(); }
    public static void onIntro(final int introId)                                           { GIServices.instance.GetStats().EventIntro(String.valueOf(introId)); }
    /**
     * method is reduced to a boolean that is true only when it equals 1, then sent as text: slot 2
     * with method 1 sends ("2", "true"), while method 0 or 2 sends "false".
     */
    public static void onBankInteraction(final int slot, final int method)                  { GIServices.instance.GetStats().EventBankWindowWithType(String.valueOf(slot), String.valueOf(method == 1)); }
    public static void onDBProfileCreated(final String userId)                              { GIServices.instance.GetStats().EventDbProfileCreated(); }
    /**
     * The same reduction applies here: method == 1 gives true and any other value gives false,
     * passed as a real boolean rather than text.
     */
    public static void onNotEnoughResources(final String resourceName, final int amount, final int method) { GIServices.instance.GetStats().EventNoResource(resourceName, amount, method == 1); }
    public static void onStartLoading()                                                     { GIServices.instance.GetStats().EventStartLoading(); }
    public static void onFinishLoading()                                                    { GIServices.instance.GetStats().EventFinishLoading(); }
}
