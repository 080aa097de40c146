/*
 * Offers tutorial, purchase, user-id and init hooks that take the same kinds of arguments as the
 * sibling routines classes, but calling them changes no state and sends nothing anywhere.
 */
package com.elravo.dragoneternityandroid.marketing;

import android.app.Application;

//// Tracking is disabled: all routines are no-ops
public class AppsflyerRoutines
{
    public final static String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public final static String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";        // "Sender ID" for Google Cloud Messaging service

    //// Used in getClientData()
    public static String getDeviceUID()             { return ""; }

    public static void onTutorialStart(final String tutorialName)                       {
                                                                                        }

    public static void onTutorialFinish(final String tutorialName)                      {
                                                                                        }

    public static void onPurchase(final String name, final String currency, final double amount) {
                                                                                               }

    public static void setUserId(final String userId)                                   {
                                                                                        }

    /**
     * init takes the Application but keeps no reference to it, so there is no call order to
     * respect between this and the other methods.
     */
    public static void init(final Application application)                                 {
    }
}
