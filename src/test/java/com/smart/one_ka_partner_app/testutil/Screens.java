package com.smart.one_ka_partner_app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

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

    /** On LoginActivity (opened as the app opens it): types the mobile number and password, taps Log in, opens the code screen. */
    public static Activity logIn(String mobile, String password) {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.userName, mobile);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        return follow(login);
    }

    /** On a code screen (activity_generic_otp): waits for the code the backend sends by SMS, types it and taps the button. */
    public static void enterCode(TestBackend backend, Activity screen, String mobile, int button) {
        TestBackend.idleUntil(() -> backend.server.lastOtp(mobile) != null, 10_000);
        type(screen, R.id.txtOtpPin, backend.server.lastOtp(mobile));
        click(screen, button);
    }

    /** Types a PIN on PinAuthActivity's keypad, a digit a tap, and waits while the screen goes on by itself at six digits. */
    public static void pin(Activity screen, String pin) {
        int[] keys = {R.id.txtZero, R.id.txtOne, R.id.txtTwo, R.id.txtThree, R.id.txtFour, R.id.txtFive, R.id.txtSix,
            R.id.txtSeven, R.id.txtEight, R.id.txtNine};
        for (char digit : pin.toCharArray()) click(screen, keys[digit - '0']);
        frames();
    }
}
