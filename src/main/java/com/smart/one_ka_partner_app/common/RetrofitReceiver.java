/*
 * Base receiver that sends a broadcast result to one of three callbacks according to the
 * RETROFIT_REQUEST_STATUS extra; subclasses read extra data in afterReceive, which always runs
 * first.
 */
package com.smart.one_ka_partner_app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RetrofitReceiver extends BroadcastReceiver {
    public abstract void afterReceive(Intent intent);

    public abstract void onRequestFail();

    public abstract void onResponseFail();

    public abstract void onSuccess();

    @Override
    public void onReceive(Context context, Intent intent) {
        afterReceive(intent);
        // A missing extra defaults to -1 and calls onRequestFail; 0 calls onResponseFail, 1 calls
        // onSuccess, and any other value calls nothing further.
        int requestStatus = intent.getIntExtra(Constants.RETROFIT_REQUEST_STATUS, -1);
        if (requestStatus != -1) {
            if (requestStatus != 0) {
                if (requestStatus != 1) {
                    return;
                }
                onSuccess();
                return;
            }
            onResponseFail();
            return;
        }
        onRequestFail();
    }
}
