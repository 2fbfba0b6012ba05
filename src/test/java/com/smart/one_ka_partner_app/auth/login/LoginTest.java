/*
 * Signs in through LoginActivity and LoginOTPWiFi against a TestBackend, checking the refusals and
 * the stored result. The first test fails once on the password and once on the code before it
 * succeeds, then confirms the stored token with the backend and reads the account email. The
 * second keeps the token of a live session, wipes it locally, and uses the extra logout-code step
 * to end that session before signing in again with a new token.
 */
package com.smart.one_ka_partner_app.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.pref.AccountManager;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import com.smart.one_ka_partner_app.utils.WipeData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity (mobile number, password) and LoginOTPWiFi (the SMS code), to the dashboard with the session stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MIN = "+639171234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordAndSmsCodeSignIn() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity login = Screens.open(new Intent(app, LoginActivity.class));
            Screens.type(login, R.id.userName, MIN);
            Screens.type(login, R.id.password, "Wrong1234");
            Screens.click(login, R.id.loginBtn);
            toast("Invalid credentials");
            // A refused password must start no screen.
            assertNull(shadowOf(login).getNextStartedActivity());

            Screens.type(login, R.id.password, "Partner1234");
            Screens.click(login, R.id.loginBtn);
            Activity otp = Screens.follow(login);
            // The code is sent only after the password passes; without this wait lastOtp could
            // still be null.
            TestBackend.idleUntil(() -> backend.server.lastOtp(MIN) != null, 10_000);
            // Chooses a code that cannot match the real one: if the sent code is 000000 it types
            // 111111, otherwise it types 000000.
            Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MIN).equals("000000") ? "111111" : "000000");
            Screens.click(otp, R.id.proceedBtn);
            toast("Invalid OTP.");

            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            assertEquals(NavigationActivity.class.getName(), Screens.started(otp).getComponent().getClassName());
            SessionManager session = new SessionManager(app);
            assertTrue(session.isLoggedIn());
            assertEquals(MIN, session.getLoggedInUser().getMin());
            // backend.call returns the status followed by the body; the "200 " prefix shows the
            // server still accepts the stored token.
            assertTrue(backend.call("POST", "api/v1/external/users/validate-session", session.getToken()).startsWith("200 "));
            AccountManager.INSTANCE.init(app);
            assertEquals(MIN, AccountManager.INSTANCE.getAccount().getEmail());
        }
    }

    @Test
    public void signInWhileLoggedOnElsewhereLogsTheOtherSessionOut() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            String other = new SessionManager(app).getToken();
            // Clears only the local session while the backend keeps the other token, so the
            // sign-in below meets it as a session on another phone.
            WipeData.INSTANCE.LogOut(app);

            Activity otp = Screens.logIn(MIN, "Partner1234");
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            TestBackend.idleUntil(() -> otp.findViewById(R.id.proceedBtnLogout).isShown(), 10_000);
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtnLogout);
            TestBackend.idleUntil(() -> otp.findViewById(R.id.proceedBtn).isShown(), 10_000);
            // After the logout code, the earlier token must get 401 before the final sign-in is
            // made.
            assertTrue(backend.call("POST", "api/v1/external/users/validate-session", other).startsWith("401 "));

            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            assertEquals(NavigationActivity.class.getName(), Screens.started(otp).getComponent().getClassName());
            assertNotEquals(other, new SessionManager(app).getToken());
        }
    }

    /**
     * Waits up to 10 seconds for the latest toast to carry exactly this text.
     */
    private static void toast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }
}
