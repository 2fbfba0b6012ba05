package com.smart.one_ka_partner_app.auth.login;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J02: the calls LoginActivity and LoginOTPWiFi make, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String MIN = "+639171234567";
    private static final String PASSWORD = "Partner1234";
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Clears the LiveData, runs the call, and waits for the answer to set it again. */

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        OtpViewModel otp = new OtpViewModel(app);
        assertEquals(Integer.valueOf(401), await(otp.getResponseCode(), () -> otp.requestLoginOtp(MIN, "Wrong1234", false)));
        assertEquals("Invalid credentials", otp.getToastMessage().getValue());
    }

    @Test
    public void passwordAndSmsCodeSignIn() {
        OtpViewModel otp = new OtpViewModel(app);
        // LoginActivity: the right password without a code is answered 400, which opens LoginOTPWiFi.
        assertEquals(Integer.valueOf(400), await(otp.getResponseCode(), () -> otp.requestLoginOtp(MIN, PASSWORD, false)));
        assertEquals(Boolean.TRUE, await(otp.getOtpSent(), () -> otp.requestOTPLogin(MIN, false)));
        String code = backend.server.lastOtp(MIN);
        String wrong = code.equals("000000") ? "111111" : "000000";

        LoginViewModel login = new LoginViewModel(app);
        assertEquals(Boolean.FALSE, await(login.getAuthSuccess(), () -> login.auth(MIN, PASSWORD, wrong, true)));
        assertEquals("Invalid OTP.", login.getToastMessage().getValue());

        assertEquals(Boolean.TRUE, await(login.getAuthSuccess(), () -> login.auth(MIN, PASSWORD, code, true)));
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals(login.getToken().getValue(), session.getToken());
        assertEquals(MIN, session.getLoggedInUser().getMin());
        assertEquals("Maria", session.getLoggedInUser().getFirstName());
        assertEquals(Boolean.TRUE, await(login.getAuthSuccessValidateSession(), login::validateSession));

        assertEquals(Boolean.FALSE, await(login.getAuthSuccess(), () -> login.auth(MIN, PASSWORD, code, true)));
        assertEquals("The OTP does not exist.", login.getToastMessage().getValue());
    }
}
