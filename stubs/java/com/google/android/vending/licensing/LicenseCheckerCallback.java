// Stands in for Google's licensing library (LVL): the answer of a licence check.
package com.google.android.vending.licensing;

/**
 * LVL's callback also has applicationError(int), which this stub lacks.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);
}
