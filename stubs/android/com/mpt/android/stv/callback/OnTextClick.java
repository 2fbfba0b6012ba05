// Stand-in for com.mpt.android.stv.callback.OnTextClick: written from this app's calls.
package com.mpt.android.stv.callback;

import android.view.View;

import com.mpt.android.stv.Slice;

public interface OnTextClick {
    void onTextClick(View view, Slice slice);
}
