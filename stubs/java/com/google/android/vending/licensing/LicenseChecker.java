// Stands in for Google's licensing library (LVL) and the Play licence server behind it, which
// Maven does not serve: no server is asked and every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker {
    /** LVL's reason code for a copy the server does not licence. */
    public static final int NOT_LICENSED = 0x0231;

    private final Handler mHandler;

    /**
     * The key is never used, and unlike LVL's constructor this one takes no Policy.
     */
    public LicenseChecker(Context context, String encodedPublicKey) {
        mHandler = new Handler(context.getMainLooper());
    }

    /** The answer comes later on the main thread, as the server's would. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
