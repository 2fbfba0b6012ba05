// Plain stand-in for com.budiyev.android.codescanner.AutoFocusMode: written from this app's calls.
package com.budiyev.android.codescanner;

public enum AutoFocusMode { SAFE }
