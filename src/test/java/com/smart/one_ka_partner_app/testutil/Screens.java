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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.smart.one_ka_partner_app.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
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

    /** Types into the shown field with that id in the top-most window holding one (a dialog's field). */
    public static void typeInDialog(int id, String text) {
        for (View root : windows()) {
            View field = root.findViewById(id);
            if (field instanceof EditText && field.isShown()) {
                field.requestFocus();
                ((EditText) field).setText(text);
                TestBackend.idleUntil(() -> true, 200);
                return;
            }
        }
        throw new AssertionError("no field shown with id " + id);
    }

    /** Taps the shown item of a list (a spinner's drop-down, a list dialog) that has the text. */
    public static void clickItem(String text) {
        View item = text(text);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        frames();
    }

    /** Taps the digits of a PIN on PinAuthActivity's keypad. */
    public static void typePin(Activity pinScreen, String pin) {
        int[] keys = {R.id.txtZero, R.id.txtOne, R.id.txtTwo, R.id.txtThree, R.id.txtFour, R.id.txtFive, R.id.txtSix,
            R.id.txtSeven, R.id.txtEight, R.id.txtNine};
        for (char digit : pin.toCharArray()) click(pinScreen, keys[digit - '0']);
    }

    /**
     * Signs the seeded retailer in to the e-wallet on the LoginPaymaya screen shown: the password, then
     * the SMS code on the LoginOtpPaymaya screen it starts. Returns that code screen, which starts the next one.
     */
    public static Activity walletLogin(TestBackend backend, Activity login) {
        type(login, R.id.edtPassword, "Wallet1234");
        click(login, R.id.BtnSubmitLogin);
        Activity code = follow(login);
        type(code, R.id.txtOtpPin, backend.server.lastOtp("+639171234567"));
        click(code, R.id.proceedBtn);
        return code;
    }

    /** Waits until a view of the screen shows the text (10 s at most), and fails naming the text it shows otherwise. */
    public static void assertShows(Activity screen, int id, String text) {
        try {
            TestBackend.idleUntil(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString().trim()), 10_000);
        } catch (AssertionError e) {
            throw new AssertionError("expected \"" + text + "\", shown \"" + ((TextView) screen.findViewById(id)).getText() + "\"");
        }
    }
}
