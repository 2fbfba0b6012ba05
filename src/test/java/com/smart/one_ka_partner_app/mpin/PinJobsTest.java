package com.smart.one_ka_partner_app.mpin;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.forgotmpin.ForgotMPINOtpViewModel;
import com.smart.one_ka_partner_app.auth.forgotmpin.ForgotMPINViewModel;
import com.smart.one_ka_partner_app.auth.login.LoginViewModel;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J08 forgot PIN and J06 change PIN, through the view models ForgotPinActivity, ForgotMPINOtp and PinAuthActivity use. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {
    private static final String MIN = "+639171234567";
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginViewModel login;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        login = new LoginViewModel(app);
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private Boolean pinCheck(String pin) {
        return await(login.getAuthSuccess(), () -> login.authenticateViaPin("maria.santos@example.com", pin, true));
    }

    @Test
    public void forgotPinSetsANewPin() {
        ForgotMPINViewModel forgot = new ForgotMPINViewModel(app);
        assertEquals(Boolean.TRUE, await(forgot.getAuthSuccess(), () -> forgot.forgotMPIN(MIN, "1990-05-15")));
        String code = backend.server.lastOtp(MIN);
        ForgotMPINOtpViewModel verify = new ForgotMPINOtpViewModel(app);
        assertEquals(Boolean.TRUE, await(verify.getCodeSucess(), () -> verify.verifyOtp(MIN, code)));
        PinAuthViewModel pin = new PinAuthViewModel(app);
        assertEquals(Boolean.TRUE, await(pin.isSuccess(), () -> pin.forgotMPIN("246810", "246810", code, MIN)));

        assertEquals(Boolean.TRUE, pinCheck("246810"));
        assertEquals(Boolean.FALSE, pinCheck("123456"));
    }

    @Test
    public void changePinFromTheOldOne() {
        PinAuthViewModel pin = new PinAuthViewModel(app);
        assertEquals(Boolean.TRUE, await(pin.isSuccess(), () -> pin.changeMPIN("123456", "135790", "135790")));
        assertEquals(Boolean.TRUE, pinCheck("135790"));
    }
}
