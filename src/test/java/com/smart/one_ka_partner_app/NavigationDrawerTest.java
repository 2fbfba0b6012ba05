/*
 * Drives NavigationActivity through a signed-in retailer's session against a TestBackend that each
 * test starts and closes in try-with-resources. Every test first goes through home, which signs in
 * before opening the screen, so the screen finds a session and backend data from the start. Each
 * test then acts on the screen and checks which activity it starts next, and logout also checks
 * the stored session.
 */
package com.smart.one_ka_partner_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.history.transactions.TransactionsActivity;
import com.smart.one_ka_partner_app.mpin.PinAuthActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NavigationActivity's unread badge, drawer header, groups and entries, inactivity lock and logout, as a signed-in retailer uses them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Signs in before the activity opens, so the screen is created with a stored session to read.
     */
    private static Activity home(TestBackend backend) {
        backend.signIn();
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
    }

    @Test
    public void badgeHeaderAndAGroupEntry() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = home(backend);
            // Waits up to 20 seconds for the red bell to show; the unread count text is read only
            // after that.
            TestBackend.idleUntil(() -> home.findViewById(R.id.notif_bell_red).getVisibility() == View.VISIBLE, 20_000);
            assertEquals("2", ((TextView) home.findViewById(R.id.notif_count)).getText().toString());
            Screens.click(home, R.id.burger);
            Screens.text("Maria Santos");
            Screens.text("+639171234567");
            // The group is tapped first so its entries are shown; E-Load History is tapped inside
            // it.
            Screens.click("My Notebook");
            Screens.click("E-Load History");
            assertEquals(TransactionsActivity.class.getName(), Screens.started(home).getComponent().getClassName());
        }
    }

    @Test
    public void fifteenIdleMinutesAskForThePin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = home(backend);
            // Advances Robolectric's main-looper clock by fifteen minutes with no input, so the
            // inactivity timer fires without a real wait. The started activity must then be the
            // PIN lock with flag 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            Intent lock = Screens.started(home);
            assertEquals(PinAuthActivity.class.getName(), lock.getComponent().getClassName());
            assertEquals(1, lock.getIntExtra("PinAuthActivity.EXTRA_FLAG", 0));
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = home(backend);
            Screens.click(home, R.id.burger);
            Screens.click("Logout");
            // The label is tapped twice: the drawer entry, then a second view with the same text
            // that the first tap brings up.
            Screens.click("Logout");
            assertEquals(LoginActivity.class.getName(), Screens.started(home).getComponent().getClassName());
            assertFalse(new SessionManager(home).isLoggedIn());
            assertEquals("", new SessionManager(home).getToken());
        }
    }
}
