/*
 * Drives the manifest's launcher activity under Robolectric against TestBackend and checks where
 * the start leads. Without a session it goes to LoginActivity. With a session it goes to
 * PinAuthActivity. When the backend reports a newer store version, the update dialog blocks the
 * start. Each test opens the backend in try-with-resources, so it is closed even when an assertion
 * fails. The first test builds each activity by hand, while the others go through the Screens
 * helpers.
 */
package com.smart.one_ka_partner_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.mpin.PinAuthActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host: the replacement backend runs on this machine, the launcher
 * activity of the manifest starts, and the screen it lands on is saved to target/screenshots/start.png.
 * Run alone: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void withoutSessionTheStartLandsOnLogin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class comes from the launch intent's component, so the test follows
            // whatever the manifest names as launcher. setup() takes the activity through create,
            // start and resume.
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // Waits until the splash has asked to start another activity, with 30_000 as the
            // limit. peek leaves the intent queued.
            TestBackend.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30_000);

            // get removes the intent from the queue, unlike peek above.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            TestBackend.idleUntil(() -> true, 1_000);
            screenshot(screen, "start");
            assertEquals(LoginActivity.class, screen.getClass());
        }
    }

    @Test
    public void newerStoreVersionBlocksTheStartWithTheUpdateDialog() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            // A store version newer than the installed one should make the splash show the update
            // dialog instead of moving on.
            backend.server.setStoreVersion("2.9.0");
            Activity splash = Screens.open(launcher());
            Screens.text("Update available");
            Screens.click("Update");
            // Clicking Update starts a view intent aimed at the Play Store package. Its id query
            // parameter must equal the app's package name.
            Intent store = Screens.started(splash);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("com.android.vending", store.getPackage());
            assertEquals(splash.getPackageName(), store.getData().getQueryParameter("id"));
            // The dialog stays open after Update, so the start stays blocked.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // Only Cancel lets the start continue, to the login screen.
            Screens.click("Cancel");
            assertEquals(LoginActivity.class.getName(), Screens.started(splash).getComponent().getClassName());
        }
    }

    @Test
    public void olderStoreVersionWithALongerInstalledPartLetsTheStartThrough() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            // Per the test name, this value must compare as older than the installed version. The
            // start then reaches login without any dialog.
            backend.server.setStoreVersion("2.8.99");
            Activity splash = Screens.open(launcher());
            assertEquals(LoginActivity.class.getName(), Screens.started(splash).getComponent().getClassName());
        }
    }

    @Test
    public void withSessionTheStartAsksForThePin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Intent next = Screens.started(Screens.open(launcher()));
            assertEquals(PinAuthActivity.class.getName(), next.getComponent().getClassName());
            // The default of 0 makes a missing extra fail this assertion.
            assertEquals(1, next.getIntExtra(PinAuthActivity.EXTRA_FLAG, 0));
            assertEquals("Enter your 6-DIGIT SECURITY PIN", ((TextView) Screens.open(next).findViewById(R.id.pinInstruct)).getText().toString());
        }
    }

    @Test
    public void withSessionTheSplashClosesBehindThePin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity splash = Screens.open(launcher());
            Screens.started(splash);
            // The splash finishes after starting the PIN screen, so back does not return to it.
            assertTrue(splash.isFinishing());
        }
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the qualifiers above.
        // A view that had not been laid out would be 0 by 0, and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots relative to the working directory the tests run in.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
