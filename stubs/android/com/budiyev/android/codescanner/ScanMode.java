// Plain stand-in for com.budiyev.android.codescanner.ScanMode: written from this app's calls.
package com.budiyev.android.codescanner;

public enum ScanMode { SINGLE, CONTINUOUS }
