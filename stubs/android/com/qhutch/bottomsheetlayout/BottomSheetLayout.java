// Stand-in for com.qhutch.bottomsheetlayout.BottomSheetLayout: written from this app's calls; a sheet dragged
// down to a 56dp peek (progress 0) or up to its full height (progress 1), each step reported to the listener.
package com.qhutch.bottomsheetlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    public interface OnProgressListener {
        void onProgress(float progress);
    }

    private final int touchSlop, peek;
    private OnProgressListener listener;
    private boolean dragging;
    private float downY, downTranslation;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        peek = Math.round(56 * getResources().getDisplayMetrics().density);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    private float range() {
        return Math.max(0, getHeight() - peek);
    }

    private void moveTo(float translation) {
        setTranslationY(translation);
        if (listener != null) listener.onProgress(range() == 0 ? 1 : 1 - translation / range());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            moveTo(Math.max(0, Math.min(range(), downTranslation + ev.getRawY() - downY)));
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().cancel();
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    downY = ev.getRawY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                final float target = getTranslationY() > range() / 2 ? range() : 0;
                animate().translationY(target).setDuration(200)
                        .setUpdateListener(a -> moveTo(getTranslationY()))
                        .withEndAction(() -> moveTo(target));
                break;
        }
    }
}
