package com.smart.one_ka_partner_app.profile;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel;
import com.smart.one_ka_partner_app.models.Profile;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S02: a profile change confirmed by its code, as ProfileOTP makes it, is what the profile reads back. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private static final String MIN = "+639171234567";
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private Profile profile;
    private ProfileViewModel vm;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
        profile = new SessionManager(app).getLoggedInUser();
        vm = new ProfileViewModel(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void changedEmailIsReadBack() {
        String email = "maria.new@example.com";
        await(vm.isRequestEmailOTP(), () -> vm.requestEmailOTP(email, false));
        TestBackend.idleUntil(() -> Boolean.FALSE.equals(vm.isRequestEmailOTP().getValue()), 20_000);
        assertEquals(Boolean.TRUE, await(vm.isVerifyEmailOTPSuccess(), () -> vm.verifyEmailValidationOTP(email, backend.server.lastOtp(email))));
        assertEquals(Boolean.TRUE, await(vm.getAuthSuccess(), () -> vm.updateEmailProfile(profile.getId(), email)));
        assertEquals(email, new SessionManager(app).getLoggedInUser().getEmail());
    }

    @Test
    public void changedAddressIsReadBack() {
        OtpViewModel otp = new OtpViewModel(app);
        await(otp.getOtpSent(), () -> otp.requestOtp(profile.getMobile(), "profile", false));
        assertEquals(Boolean.TRUE, await(otp.getCodeSucess(), () -> otp.sendCode(profile.getMobile(), backend.server.lastOtp(MIN))));
        assertEquals(Boolean.TRUE, await(vm.getAuthAddressSuccess(), () -> vm.saveAddress(profile.getId(), "12 Mabini St", "Cebu", "Cebu City", "Lahug", "6000")));
        String id = await(vm.getAddressResponse(), () -> vm.getAddress(profile.getId())).getData().getId();
        assertEquals(Boolean.TRUE, await(vm.getAuthAddressSuccess(), () -> vm.updateAddress(profile.getId(), id, "34 Rizal Ave", "Cebu", "Cebu City", "Lahug", "6000")));
        assertEquals("34 Rizal Ave", await(vm.getAddressResponse(), () -> vm.getAddress(profile.getId())).getData().getProfile().getLine());
    }
}
