// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout: written from this app's calls; child 0 is
// revealed at the right edge when child 1, on top, slides left (by a swipe or by open()).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    ViewBinderHelper binder;
    private final int touchSlop;
    private boolean opened, dragging;
    private float downX, downY, downTranslation;

    /**
     * Only the base attributes are read here; the library also takes its drag edge and mode from
     * the layout, whereas this stub always slides the top child left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    private void setOpened(boolean open, boolean animation) {
        View main = getChildAt(1);
        float target = open ? -getChildAt(0).getWidth() : 0;
        main.animate().cancel();
        if (animation) main.animate().translationX(target).setDuration(200);
        else main.setTranslationX(target);
        if (opened == open) return;
        opened = open;
        if (binder != null) binder.onStateChanged(this, open);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getChildAt(0);
        int width = right - left;
        secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(), width, secondary.getBottom());
        if (changed && !dragging) getChildAt(1).setTranslationX(opened ? -secondary.getWidth() : 0);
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
            getChildAt(1).setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, downTranslation + ev.getX() - downX)));
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = getChildAt(1).getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getChildAt(1).animate().cancel();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpened(getChildAt(1).getTranslationX() < -getChildAt(0).getWidth() / 2f, true);
                }
                break;
        }
    }
}
