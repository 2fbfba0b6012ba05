/*
 * Ends sessions in two ways against a TestBackend and checks both sides. In the first test a
 * signed-in token is kept and wiped locally. LogoutOTP is then opened with the number and
 * password, and its SMS code signs in with a new token; status probes the messages endpoint with
 * each token. In the second test the token is logged out on the backend directly. Opening
 * NotificationActivity must then lead through SessionDialogActivity to LoginActivity on a cleared
 * task, with the local session gone.
 */
package com.smart.one_ka_partner_app.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.common.SessionDialogActivity;
import com.smart.one_ka_partner_app.dashboard.notifications.NotificationActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import com.smart.one_ka_partner_app.utils.WipeData;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Force logout by code (LogoutOTP) and the session-expired dialog on an ended session. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {
    private static final String MIN = "+639171234567";
    /**
     * The messages path serves as a probe of whether a given token is still accepted.
     */
    private static final String MESSAGES = "external/api/v1/users/my/messages?category=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forceLogoutByCodeEndsTheOtherSessionAndSignsIn() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            String other = new SessionManager(app).getToken();
            WipeData.INSTANCE.LogOut(app); // that session lives on another phone

            Activity otp = Screens.open(new Intent(app, LogoutOTP.class)
                    .putExtra(LoginActivity.MIN, MIN).putExtra(LoginActivity.PASS, "Partner1234"));
            // The test taps nothing before the code arrives; it waits up to 20 seconds for the
            // backend to have sent one to MIN after LogoutOTP opens.
            TestBackend.idleUntil(() -> backend.server.lastOtp(MIN) != null, 20_000);
            Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MIN));
            Screens.click(otp, R.id.proceedBtn);
            assertEquals(NavigationActivity.class.getName(), Screens.started(otp).getComponent().getClassName());

            String mine = new SessionManager(app).getToken();
            assertNotEquals(other, mine);
            // On the same endpoint the replaced token gets 503 and the new token 200.
            assertEquals(503, status(backend, "GET", MESSAGES, other));
            assertEquals(200, status(backend, "GET", MESSAGES, mine));
        }
    }

    @Test
    public void anEndedSessionShowsTheExpiredDialogWhichReturnsToLogin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            // another phone signing in through "logged on elsewhere" logs this session out with its token
            assertEquals(200, status(backend, "POST", "api/v1/external/users/logout", new SessionManager(app).getToken()));

            // the bell opens the notifications in a new task
            Activity notifications = Screens.open(new Intent(app, NotificationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // With an ended token, opening the screen alone must start SessionDialogActivity.
            Intent expired = Screens.started(notifications);
            assertEquals(SessionDialogActivity.class.getName(), expired.getComponent().getClassName());
            Activity dialog = Screens.open(expired);
            Screens.click(dialog, R.id.btnOkay);
            Intent login = Screens.started(dialog);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The flags must be exactly new-task plus clear-task, so login starts with nothing
            // left beneath it.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            assertFalse(new SessionManager(app).isLoggedIn());
        }
    }

    /**
     * Sends one request with a Bearer token and returns only the HTTP status code. For POST it
     * enables output and writes an empty JSON object as the body; GET sends no body.
     */
    private static int status(TestBackend backend, String method, String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().write("{}".getBytes());
        }
        return c.getResponseCode();
    }
}
