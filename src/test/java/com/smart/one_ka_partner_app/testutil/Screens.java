package com.smart.one_ka_partner_app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** A user's hands on the screens: open a screen by its Intent, follow what it starts, find by text, type, click. */
public final class Screens {
    private Screens() {
    }

    /** Opens the screen an Intent names as the system does: created, started, resumed, visible. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            TestBackend.idleUntil(() -> true, 1_000);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen has started another one, then opens that one. */
    public static Activity follow(Activity from) {
        return open(started(from));
    }

    /** Waits until the screen has started an Intent, and takes it. */
    public static Intent started(Activity from) {
        TestBackend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 20_000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The root views of every window on screen (activities, dialogs, pop-ups), the top-most first. */
    public static List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) roots.add(0, global.getRootView(name));
        return roots;
    }

    /** The first shown view whose text is the given text (spaces around it aside), in the top-most window that has one. */
    public static TextView text(String text) {
        TestBackend.idleUntil(() -> find(text) != null, 10_000);
        return find(text);
    }

    /** Clicks the shown text as a finger does: on the view itself or the clickable view around it. */
    public static void click(String text) {
        View view = text(text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        frames();
    }

    /** Clicks a view of the screen. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        frames();
    }

    /**
     * Half a second of screen frames: the looper and its clock, and every window drawn, as the display
     * does (scrolling views such as a drawer move only while they are drawn).
     */
    public static void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 30; i++) {
            looper.idleFor(Duration.ofMillis(16));
            for (View root : windows()) root.draw(canvas);
        }
        TestBackend.idleUntil(() -> true, 100);
    }

    /** Types into a field of the screen. */
    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        TestBackend.idleUntil(() -> true, 200);
    }

    private static TextView find(String text) {
        for (View root : windows()) {
            TextView found = find(root, text.trim());
            if (found != null) return found;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Drags a finger down over the view and lets go, as pull-to-refresh wants, then draws the window's frames
     * as the display does (at the frame's drawing time, on a canvas of the window's size), so that the view
     * animations it starts run to their end and call back as on a phone.
     */
    public static void pullDown(View view) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            for (int y = 20; y <= 600; y += 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 10, 610, 0));
            View root = view.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 40; i++) {
                looper.idleFor(Duration.ofMillis(16));
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        TestBackend.idleUntil(() -> true, 100);
    }

    /** Waits until a dialog of the screen is showing, and takes the one shown last. */
    public static Dialog dialog(Activity screen) {
        TestBackend.idleUntil(() -> shownDialog(screen) != null, 10_000);
        return shownDialog(screen);
    }

    private static Dialog shownDialog(Activity screen) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != screen) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == screen) found = d;
        }
        return found;
    }

    /** Clicks the shown text inside the given view only (a list, a dialog's content), as a finger does. */
    public static void click(View within, String text) {
        TestBackend.idleUntil(() -> find(within, text) != null, 10_000);
        View view = find(within, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        frames();
    }
}
