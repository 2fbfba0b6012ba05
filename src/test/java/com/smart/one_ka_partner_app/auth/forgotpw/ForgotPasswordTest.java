/*
 * Covers forgot password started from LoginActivity, where every step lives in one activity and
 * each step's views replace the last. newPasswordStep takes both tests to the new-password step
 * using the number, birth date and the SMS code the backend last sent to MIN. One test sets a new
 * password and checks that the old one is refused and the new one reaches LoginOTPWiFi. The other
 * checks that back returns to the code step.
 */
package com.smart.one_ka_partner_app.auth.forgotpw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.auth.login.LoginOTPWiFi;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgot password from the login screen: number and birth date, the SMS code, a new password; then sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String MIN = "+639171234567";

    /** Login → forgot password: number, birth date and the SMS code, up to the new-password step. */
    private static Activity newPasswordStep(TestBackend backend) {
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Screens.click(login, R.id.forgotPWBtn);
        Activity forgot = Screens.follow(login);
        Screens.type(forgot, R.id.minTextfrag, MIN);
        Screens.click(forgot, R.id.edt_birthdayfrag);
        Screens.pickDate(LocalDate.of(1990, 5, 15));
        // The picked date must show as year-month-day before Proceed is tapped.
        assertEquals("1990-05-15", ((TextView) forgot.findViewById(R.id.edt_birthdayfrag)).getText().toString());
        Screens.click(forgot, R.id.proceedBtnfrag);

        // The code field appears on the same activity, so the test waits up to 20 seconds for it
        // instead of following a new screen.
        TestBackend.idleUntil(() -> forgot.findViewById(R.id.txtOtpPin) != null, 20_000);
        // Types whatever code the backend last sent to MIN, so no fixed code is assumed.
        Screens.type(forgot, R.id.txtOtpPin, backend.server.lastOtp(MIN));
        Screens.click(forgot, R.id.proceedBtn);
        TestBackend.idleUntil(() -> forgot.findViewById(R.id.newPwText) != null, 20_000);
        return forgot;
    }

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity forgot = newPasswordStep(backend);
            assertEquals(MIN, ((TextView) forgot.findViewById(R.id.minText)).getText().toString());
            Screens.type(forgot, R.id.newPwText, "Renewed5678");
            Screens.type(forgot, R.id.confNewPwText, "Renewed5678");
            Screens.click(forgot, R.id.proceedBtn);

            Activity again = Screens.follow(forgot);
            Screens.type(again, R.id.userName, MIN);
            Screens.type(again, R.id.password, "Partner1234");
            Screens.click(again, R.id.loginBtn);
            // Partner1234 is the password from before the reset; it must now be refused with a
            // toast and start nothing.
            TestBackend.idleUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()), 20_000);
            assertNull(shadowOf(again).getNextStartedActivity());

            Screens.type(again, R.id.password, "Renewed5678");
            Screens.click(again, R.id.loginBtn);
            assertEquals(LoginOTPWiFi.class.getName(), Screens.started(again).getComponent().getClassName());
        }
    }

    @Test
    public void backFromTheNewPasswordReturnsToTheCode() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity forgot = newPasswordStep(backend);

            // Back from the new-password step must bring back the code field and remove the
            // password fields. Frames lets that change settle before the views are checked.
            forgot.onBackPressed();
            Screens.frames();
            assertNotNull(forgot.findViewById(R.id.txtOtpPin));
            assertNull(forgot.findViewById(R.id.newPwText));
        }
    }
}
