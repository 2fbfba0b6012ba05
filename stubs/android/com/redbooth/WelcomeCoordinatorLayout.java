// Stand-in for the onboarding pager com.redbooth.WelcomeCoordinatorLayout: written from this app's calls;
// pages inflated from layouts side by side, swiped or moved one page at a time, with page dots.
package com.redbooth;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.redbooth.welcomecoordinator.R;

public class WelcomeCoordinatorLayout extends HorizontalScrollView {

    public interface OnPageScrollListener {
        void onScrollPage(View v, float progress, float maximum);

        void onPageSelected(View v, int pageSelected);
    }

    private final LinearLayout pages;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorSelected, indicatorUnselected;
    private final boolean scrollingEnabled, showIndicators;
    private OnPageScrollListener listener;
    private ValueAnimator animator;
    private int selectedPage;
    private boolean flung;

    public WelcomeCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelcomeCoordinatorLayout);
        indicatorSelected = a.getColor(R.styleable.WelcomeCoordinatorLayout_indicatorSelected, Color.WHITE);
        indicatorUnselected = a.getColor(R.styleable.WelcomeCoordinatorLayout_indicatorUnselected, 0x80FFFFFF);
        scrollingEnabled = a.getBoolean(R.styleable.WelcomeCoordinatorLayout_scrollingEnabled, true);
        showIndicators = a.getBoolean(R.styleable.WelcomeCoordinatorLayout_showIndicators, true);
        a.recycle();
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addPage(@LayoutRes int... layouts) {
        for (int layout : layouts)
            pages.addView(LayoutInflater.from(getContext()).inflate(layout, pages, false),
                    new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
    }

    public int getNumOfPages() {
        return pages.getChildCount();
    }

    public void setOnPageScrollListener(OnPageScrollListener listener) {
        this.listener = listener;
    }

    public void setCurrentPage(int page, boolean animated) {
        if (animator != null) animator.cancel();
        int x = Math.max(0, Math.min(page, getNumOfPages() - 1)) * getWidth();
        if (!animated) {
            scrollTo(x, 0);
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getWidth() == 0) return;
        if (listener != null) listener.onScrollPage(this, (float) l / getWidth(), getNumOfPages() - 1);
        int page = Math.round((float) l / getWidth());
        if (page != selectedPage) {
            selectedPage = page;
            if (listener != null) listener.onPageSelected(this, page);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && animator != null) animator.cancel();
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung && getWidth() > 0)
            setCurrentPage(Math.round((float) getScrollX() / getWidth()), true);
        return handled;
    }

    /** A fling moves one page in its direction. */
    @Override
    public void fling(int velocityX) {
        flung = true;
        int page = getScrollX() / Math.max(1, getWidth());
        setCurrentPage(velocityX > 0 ? page + 1 : page, true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getNumOfPages();
        if (!showIndicators || count == 0) return;
        float density = getResources().getDisplayMetrics().density, radius = 4 * density, gap = 16 * density;
        float x = getScrollX() + (getWidth() - (count - 1) * gap) / 2, y = getHeight() - 24 * density;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selectedPage ? indicatorSelected : indicatorUnselected);
            canvas.drawCircle(x + i * gap, y, radius, dotPaint);
        }
    }
}
