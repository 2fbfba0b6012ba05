/*
 * Drives LoginViewModel against TestBackend to check how backend errors surface. An error body's
 * message becomes the toast text, calls without a session come back false, and a PIN call after
 * logout starts SessionDialogActivity. The backend starts fresh for each test, and sign-in happens
 * only in the tests that need a session.
 */
package com.smart.one_ka_partner_app.repositories;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.smart.one_ka_partner_app.auth.login.LoginViewModel;
import com.smart.one_ka_partner_app.common.SessionDialogActivity;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the repositories do with the backend's errors, seen through the view models the screens use. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryRulesTest {
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginViewModel login;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        login = new LoginViewModel(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void errorBodyBecomesTheMessageShown() {
        backend.signIn();
        // 654321 is a wrong MPIN here, while the other calls use 123456; the backend's error text
        // with the attempts left is what the toast carries.
        assertEquals(Boolean.FALSE, await(login.getAuthSuccess(), () -> login.authenticateViaPin("maria.santos@example.com", "654321", true)));
        assertEquals("Invalid MPIN. You have 2 attempts left.", login.getToastMessage().getValue());
    }

    @Test
    public void unauthorisedBearerCallReachesTheSessionHandling() {
        // No signIn in this test, so session validation comes back false, and so does the status
        // of the PIN call after it.
        assertEquals(Boolean.FALSE, await(login.getAuthSuccessValidateSession(), login::validateSession));
        assertEquals(Boolean.FALSE, await(login.getStatusCode(), () -> login.authenticateViaPin("maria.santos@example.com", "123456", true)));
    }

    @Test
    public void endedSessionStartsTheSessionDialog() {
        backend.signIn();
        // Logs out first so the PIN call runs on an ended session; waiting on the toast only lets
        // the call finish, and the next started activity shows where the app went.
        assertEquals(Boolean.TRUE, await(login.getAuthSuccessLogout(), login::logout));
        await(login.getToastMessage(), () -> login.authenticateViaPin("maria.santos@example.com", "123456", true));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionDialogActivity.class.getName(), started.getComponent().getClassName());
    }
}
