package com.smart.one_ka_partner_app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import com.smart.one_ka_partner_app.auth.login.LoginViewModel;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import server.BackendServer;

/**
 * The host's part in a Robolectric test: the replacement backend on 127.0.0.1, the settings that point the
 * app at it, Retrofit calling back on the main looper as on a phone, and a wait for the answers.
 */
public final class TestBackend implements AutoCloseable {
    public final BackendServer server;

    private TestBackend(BackendServer server) {
        this.server = server;
    }

    public static TestBackend start() throws IOException {
        retrofitCallbacksOnMainThread();
        freshInstall();
        startManifestProviders();
        BackendServer server = BackendServer.start(0);
        System.setProperty("api.host", server.baseUrl());
        System.setProperty("store.host", server.baseUrl());
        return new TestBackend(server);
    }

    @Override
    public void close() {
        System.clearProperty("api.host");
        System.clearProperty("store.host");
        server.close();
    }

    /**
     * What outlives the Application that Robolectric makes for each test: lifecycle 2.2.0 keeps its
     * AndroidViewModelFactory (bound to the first test's Application) in a static field, and FileProvider
     * its roots (in the first test's storage folders) per authority.
     */
    private static void freshInstall() {
        try {
            Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone creates the manifest's content providers when the app starts (App Startup's, which sets
     * splitties' appCtx, and Picasso's); Robolectric leaves that to the test.
     */
    private static void startManifestProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retrofit 2.9.0 picks its platform once per class loader: the Android one (callbacks on the main
     * looper) only when java.vm.name is "Dalvik". Let it see that while it initialises, then put it back.
     */
    private static void retrofitCallbacksOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Field f = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
            f.setAccessible(true);
            String kind = f.get(null).getClass().getName();
            if (!kind.equals("retrofit2.Platform$Android")) {
                throw new IllegalStateException("retrofit2.Platform was initialised before the harness: " + kind);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Signs the seeded retailer in as LoginActivity and LoginOTPWiFi do: password, then the SMS code. */
    public void signIn() {
        signIn("+639171234567");
    }

    /** Signs in a retailer of the backend's data (password Partner1234) as signIn() does. */
    public void signIn(String mobile) {
        OtpViewModel otp = new OtpViewModel(RuntimeEnvironment.getApplication());
        LoginViewModel login = new LoginViewModel(RuntimeEnvironment.getApplication());
        await(otp.getOtpSent(), () -> otp.requestOTPLogin(mobile, false));
        if (!Boolean.TRUE.equals(await(login.getAuthSuccess(), () -> login.auth(mobile, "Partner1234", server.lastOtp(mobile), true)))) {
            throw new AssertionError("sign-in failed: " + login.getToastMessage().getValue());
        }
    }

    /** Clears the LiveData, makes the call a screen makes, and waits for the answer to set it again. */
    public static <T> T await(MutableLiveData<T> data, Runnable call) {
        data.setValue(null);
        call.run();
        idleUntil(() -> data.getValue() != null, 20_000);
        return data.getValue();
    }

    /** Runs the main looper (and its clock, by the real time that passes) until done, or fails. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        long last = System.nanoTime();
        while (true) {
            looper.idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("not done within " + timeoutMillis + " ms");
            looper.poll(20);
            long now = System.nanoTime();
            looper.idleFor(Duration.ofMillis(Math.max(1, (now - last) / 1_000_000L)));
            last = now;
        }
    }

    /** A request to the backend with a bearer token, as another client makes it: the status, a space, the body. */
    public String call(String method, String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
