// Plain stand-in for com.budiyev.android.codescanner.DecodeCallback: written from this app's calls.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
