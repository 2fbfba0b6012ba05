package com.smart.one_ka_partner_app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        type(screen.getWindow().getDecorView(), id, text);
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

    /** Opens NavigationActivity, its drawer, a group header and the group's entry (swiping the list up till it shows); returns the screen the entry starts. */
    public static Activity drawer(String group, String entry) {
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
        click(home, R.id.burger);
        click(group);
        View menu = ((ViewGroup) home.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < 10 && find(entry) == null; i++) {
            menu.scrollBy(0, menu.getHeight() / 2);
            frames();
        }
        click(entry);
        return follow(home);
    }

    /** Taps the row showing the text in a shown list (a drop-down, a spinner's or a dialog's list), as a finger picks it. */
    public static void clickRow(String text) {
        View row = text(text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        frames();
    }

    /** Taps the linked words (a ClickableSpan starting with them) of a shown text. */
    public static void clickLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().startsWith(words)) {
                link.onClick(view);
                frames();
                return;
            }
        }
        throw new AssertionError("no link: " + words);
    }

    /** Touches a view down and up at its middle, as a finger does: its touch listener, then its click. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    /** Sets the date on the date picker dialog on screen and confirms it. */
    public static void pickDate(LocalDate date) {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing(), 5_000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /**
     * The phone on mobile data with the given SIM number: every request the app makes from now goes through
     * the mobile network's proxy, which adds the number in the x-nokia-msisdn header. Close it to leave.
     */
    public static AutoCloseable mobileData(String msisdn) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            HttpURLConnection out = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            out.setRequestMethod(exchange.getRequestMethod());
            exchange.getRequestHeaders().forEach((name, values) -> out.setRequestProperty(name, String.join(",", values)));
            out.setRequestProperty("x-nokia-msisdn", msisdn);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                out.setDoOutput(true);
                out.getOutputStream().write(body);
            }
            int code = out.getResponseCode();
            InputStream in = code >= 400 ? out.getErrorStream() : out.getInputStream();
            byte[] answer = in == null ? new byte[0] : in.readAllBytes();
            if (out.getContentType() != null) exchange.getResponseHeaders().set("Content-Type", out.getContentType());
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        proxy.start();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> {
            ProxySelector.setDefault(before);
            proxy.stop(0);
        };
    }

    /** Types into a field inside a part of the screen (a fragment's or a pager page's view), where the id is not unique on the screen. */
    public static void type(View part, int id, String text) {
        EditText field = part.findViewById(id);
        field.requestFocus();
        field.setText(text);
        TestBackend.idleUntil(() -> true, 200);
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
