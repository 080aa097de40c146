/*
 * Runs one licence check through Google Play's licensing library and keeps the outcome in a static
 * status that other code reads. start marks the check IN_PROGRESS and gives LicenseChecker a fresh
 * callback instance; the library later calls allow or dontAllow, which move the status to OK or
 * FAIL. Nothing here resets the status, so only a new start overwrites a result.
 */
package com.elravo.dragoneternityandroid.util;

import android.content.Context;

import com.elravo.dragoneternityandroid.DLog;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks Google Play's licence server whether this copy is licensed; mCheckStatus tells where the
 * check stands (MarketingRoutines reports it).
 */
public class GILicenseChecker implements LicenseCheckerCallback {
    public enum CheckStatus { NOT_CHECKED, IN_PROGRESS, OK, FAIL }

    /** The app's licensing public key from the Play Console (a placeholder: no key is made). */
    private static final String BASE64_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

    /**
     * Written by start and by the callbacks, on whichever thread the library calls back on.
     */
    public static CheckStatus mCheckStatus = CheckStatus.NOT_CHECKED;

    public static void start(Context context) {
        mCheckStatus = CheckStatus.IN_PROGRESS;
        new LicenseChecker(context, BASE64_PUBLIC_KEY).checkAccess(new GILicenseChecker());
    }

    @Override
    public void allow(int reason) {
        mCheckStatus = CheckStatus.OK;
    }

    @Override
    public void dontAllow(int reason) {
        // reason is the library's code; it is only logged.
        DLog.d("GILicenseChecker: not licensed, reason " + reason);
        mCheckStatus = CheckStatus.FAIL;
    }
}
