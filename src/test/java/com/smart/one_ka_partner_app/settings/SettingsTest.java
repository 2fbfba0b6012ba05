/*
 * Drives the signed-in settings screens through Robolectric against a TestBackend that each test
 * starts and signs in before it runs and closes after. The hub rows are checked by the Intent each
 * one starts. The PIN switch and the password change are checked by what the screens show and by
 * what SessionManager and a fresh OtpViewModel report afterwards. Account Management is checked by
 * the HTML its WebView is given.
 */
package com.smart.one_ka_partner_app.settings;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import com.smart.one_ka_partner_app.auth.register.RegisterConsentActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.profile.ProfileActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings hub, PIN lock off and on, change password, account management, as a signed-in retailer uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, started here and closed in tearDown; signIn runs before
        // any screen opens, so every screen starts signed in.
        backend = TestBackend.start();
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void hubRowsOpenProfileSecurityAndConsents() {
        Activity hub = Screens.open(new Intent(app, SettingsActivity.class));
        Screens.click("Profile Settings");
        // Screens.started takes the Intent off the hub's queue of started screens, so the next
        // row's check reads only the Intent that row starts.
        assertEquals(ProfileActivity.class.getName(), Screens.started(hub).getComponent().getClassName());
        Screens.click("Security Settings");
        assertEquals(SecuritySettingsActivity.class.getName(), Screens.started(hub).getComponent().getClassName());
        Screens.click("Data Privacy Consents");
        // This row's screen is opened rather than just named, so its extras and the content it
        // loads can be checked.
        Activity consents = Screens.follow(hub);
        assertEquals(RegisterConsentActivity.class, consents.getClass());
        assertTrue(consents.getIntent().getBooleanExtra("RegisterConsentActivity.FROM_SETTINGS", false));
        // The consent text arrives after the screen opens, so the title is polled for up to 10 s
        // instead of being read once.
        TestBackend.idleUntil(() -> "Terms and Conditions".contentEquals(((TextView) consents.findViewById(R.id.consentTitle)).getText()), 10_000);
    }

    @Test
    public void pinLockTurnsOffAndOnWithThePin() {
        Activity security = Screens.drawer("Settings", "Security Settings");
        // on is the state the switch should reach: the first pass expects the switch checked, so
        // the lock must start enabled after signIn, and turns it off; the second pass turns it
        // back on.
        for (boolean on : new boolean[] {false, true}) {
            assertEquals(!on, ((SwitchCompat) security.findViewById(R.id.mpinEnable)).isChecked());
            Screens.click(security, R.id.mpinEnable);
            Activity pin = Screens.follow(security);
            // split("") yields the six single digits, and each is tapped by its keypad text; after
            // the sixth the PIN screen starts Security Settings again.
            for (String digit : "123456".split("")) Screens.click(digit);
            // The reopened screen replaces the old one, so the next pass reads the switch there.
            security = Screens.follow(pin);
            assertEquals(on, ((SwitchCompat) security.findViewById(R.id.mpinEnable)).isChecked());
            // The stored user must agree with the switch, not just the view.
            assertEquals(on, new SessionManager(app).getLoggedInUser().isPinEnabled());
        }
    }

    @Test
    public void changedPasswordIsTheOneAccepted() {
        Activity security = Screens.drawer("Settings", "Security Settings");
        Screens.click("Change Password");
        Activity change = Screens.follow(security);
        Screens.type(change, R.id.currentPassword, "Partner1234");
        Screens.type(change, R.id.newPassword, "Renewed5678");
        Screens.type(change, R.id.confirmPassword, "Renewed5678");
        Screens.click(change, R.id.updatePassword);
        Screens.text("Your password has been changed.");

        OtpViewModel login = new OtpViewModel(app);
        // A fresh OtpViewModel asks for a login code with each password and awaits the response
        // code; the new password must get 400 and the old one 401, so the two are now told apart.
        assertEquals(Integer.valueOf(400), await(login.getResponseCode(), () -> login.requestLoginOtp("+639171234567", "Renewed5678", false)));
        assertEquals(Integer.valueOf(401), await(login.getResponseCode(), () -> login.requestLoginOtp("+639171234567", "Partner1234", false)));
    }

    @Test
    public void accountManagementRowShowsItsPage() {
        Activity accounts = Screens.drawer("Settings", "Account Management");
        Screens.click("Deactivate Pay Bills");
        assertEquals("Deactivate Pay Bills", ((TextView) accounts.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView page = accounts.findViewById(R.id.webView);
        // The page is handed to the WebView through loadDataWithBaseURL, so the test waits up to
        // 10 s for that call before reading its data.
        TestBackend.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10_000);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Opting out stops bills payment for this account."));
    }
}
