// Plain stand-in for com.budiyev.android.codescanner.ErrorCallback: written from this app's calls.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Exception error);
}
