// Plain stand-in for com.budiyev.android.codescanner.CodeScanner (no camera here): written from this
// app's calls; keeps its settings, starts and stops its preview, and decodes nothing.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    private final CodeScannerView view;
    private int camera = CAMERA_BACK;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.CONTINUOUS;
    private boolean autoFocusEnabled = true, flashEnabled;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public List<BarcodeFormat> getFormats() {
        return formats;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public AutoFocusMode getAutoFocusMode() {
        return autoFocusMode;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    /**
     * Only stored here; the library also turns the camera's torch on or off.
     */
    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    /**
     * Both callbacks are only stored and never called here, whereas the library calls the decode
     * callback for each code it reads and the error callback when the camera fails.
     */
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /** No camera: the preview area stays dark (the screen kept on while it runs) and nothing is decoded. */
    public void startPreview() {
        view.setKeepScreenOn(true);
    }

    public void stopPreview() {
        view.setKeepScreenOn(false);
    }

    /** Stops the preview; no camera is held here. */
    public void releaseResources() {
        stopPreview();
    }
}
