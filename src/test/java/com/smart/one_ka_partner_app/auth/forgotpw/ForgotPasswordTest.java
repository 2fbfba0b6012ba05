package com.smart.one_ka_partner_app.auth.forgotpw;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J09: the calls ForgotPWFragment, ForgotPasswordOTPFragment and ForgotPWChangePWFragment make. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String MIN = "+639171234567";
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

    @Test
    public void newPasswordReplacesTheOld() {
        ForgotPWViewModel forgot = new ForgotPWViewModel(app);
        assertEquals(Boolean.TRUE, await(forgot.getAuthSuccess(), () -> forgot.forgotPW(MIN, "1990-05-15")));
        String code = backend.server.lastOtp(MIN);
        ForgotPasswordOtpViewModel verify = new ForgotPasswordOtpViewModel(app);
        assertEquals(Boolean.TRUE, await(verify.getCodeSucess(), () -> verify.verifyOtp(code, MIN)));
        ForgotPWViewModel change = new ForgotPWViewModel(app);
        assertEquals(Boolean.TRUE, await(change.getAuthSuccess(), () -> change.confirmNewPW(code, MIN, "Renewed5678", "Renewed5678")));

        OtpViewModel otp = new OtpViewModel(app);
        assertEquals(Integer.valueOf(400), await(otp.getResponseCode(), () -> otp.requestLoginOtp(MIN, "Renewed5678", false)));
        assertEquals(Integer.valueOf(401), await(otp.getResponseCode(), () -> otp.requestLoginOtp(MIN, "Partner1234", false)));
    }
}
