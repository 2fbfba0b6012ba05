// Plain stand-in for com.multidots.fingerprintauth.FingerPrintAuthHelper (no fingerprint reader here):
// written from this app's calls; reports what a phone without a reader reports.
package com.multidots.fingerprintauth;

import android.content.Context;

public class FingerPrintAuthHelper {
    private final FingerPrintAuthCallback callback;

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    public void startAuth() {
        callback.onNoFingerPrintHardwareFound();
    }
}
