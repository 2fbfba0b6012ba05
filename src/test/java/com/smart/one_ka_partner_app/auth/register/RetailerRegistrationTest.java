package com.smart.one_ka_partner_app.auth.register;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.login.LoginViewModel;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel;
import com.smart.one_ka_partner_app.models.RegData;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the calls of RegisterRetailerActivity, RegisterFormActivity, RegisterAccountActivity, OtpFragment and PinAuthFragment. */
@RunWith(RobolectricTestRunner.class)
public class RetailerRegistrationTest {
    private static final String SIM = "09181234567";
    private static final String EMAIL = "juan.cruz@example.com";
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
    public void freeSimRegistersAndSignsIn() {
        RegisterViewModel register = new RegisterViewModel(app);
        assertEquals(Boolean.TRUE, await(register.isSuccess(), () -> register.validateMIN(SIM)));

        RetailerTypeViewModel types = new RetailerTypeViewModel(app);
        String type = await(types.getRetailerType(), () -> types.getRetailerType("", false)).get(0).getRetailerType().getName();
        RegData data = new RegData("Juan", "D", "Cruz", "1992-03-04", SIM, "09991112222", "", "", "", type, "",
                "12 Mabini St", "Poblacion", "Metro Manila", "Makati", "1210", "", "", false, "");

        data.setEmail(EMAIL);
        data.setPassword("Juan12345");
        data.setPasswordConfirmation("Juan12345");
        register.getAuthProcessingEmailOTP().setValue(null);
        register.requestEmailOTPreg(EMAIL, false);
        TestBackend.idleUntil(() -> Boolean.FALSE.equals(register.getAuthProcessingEmailOTP().getValue()), 20_000);
        assertEquals(Boolean.TRUE, await(register.getAuthSuccessEmailOTP(), () -> register.verifyEmailOTPreg(EMAIL, backend.server.lastOtp(EMAIL))));

        OtpViewModel otp = new OtpViewModel(app);
        assertEquals(Boolean.TRUE, await(otp.getOtpSent(), () -> otp.regRequestOTP(SIM, false)));
        String code = backend.server.lastOtp(SIM);
        assertEquals(Boolean.TRUE, await(otp.getCodeSucess(), () -> otp.regSendOtpCode(SIM, code)));
        data.setOtp(code);

        data.setMpin("112233");
        assertEquals(Boolean.TRUE, await(register.getAuthSuccess(), () -> register.register(register.generateRegData(data), SIM)));

        LoginViewModel login = new LoginViewModel(app);
        assertEquals(Boolean.TRUE, await(login.getAuthSuccessLogout(), login::logout));
        OtpViewModel signIn = new OtpViewModel(app);
        assertEquals(Boolean.TRUE, await(signIn.getOtpSent(), () -> signIn.requestOTPLogin(SIM, false)));
        assertEquals(Boolean.TRUE, await(login.getAuthSuccess(), () -> login.auth(SIM, "Juan12345", backend.server.lastOtp(SIM), true)));
    }
}
