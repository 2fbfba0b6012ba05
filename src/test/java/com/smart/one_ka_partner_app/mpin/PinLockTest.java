/*
 * Opens the PIN lock with flag 1 for a signed-in retailer. One test checks the biometric prompt,
 * one wrong PIN and then the right one. The other checks that three wrong PINs lock the screen and
 * that Forgot Security PIN starts ForgotPinActivity with the expected origin.
 */
package com.smart.one_ka_partner_app.mpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.auth.forgotmpin.ForgotPinActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock (PinAuthActivity flag 1, as the start opens it): biometrics offered, wrong tries, lockout to forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * The application context used to build the lock Intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in first so that the lock has a stored user to check the PIN against, then opens
     * PinAuthActivity with flag 1.
     */
    private Activity lock(TestBackend backend) {
        backend.signIn();
        return Screens.open(new Intent(app, PinAuthActivity.class).putExtra(PinAuthActivity.EXTRA_FLAG, 1));
    }

    @Test
    public void theRightPinAfterAWrongOneOpensTheDashboard() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity lock = lock(backend);
            // The biometric prompt is offered on opening and is found by the androidx.biometric
            // fragment's tag.
            assertNotNull(((FragmentActivity) lock).getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
            Screens.pin(lock, "111111");
            // One wrong PIN leaves two attempts. The test waits for that toast before entering the
            // right PIN, 123456.
            TestBackend.idleUntil(() -> "Invalid MPIN. You have 2 attempts left.".equals(ShadowToast.getTextOfLatestToast()), 10_000);
            Screens.pin(lock, "123456");
            assertEquals(NavigationActivity.class.getName(), Screens.started(lock).getComponent().getClassName());
        }
    }

    @Test
    public void threeWrongTriesLockThePinAndOfferForgotPin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity lock = lock(backend);
            // Three wrong entries use up all three attempts, so the lock must show "Too many
            // attempts".
            for (int i = 0; i < 3; i++) Screens.pin(lock, "111111");
            Screens.text("Too many attempts");
            Screens.click("Forgot Security PIN");
            Intent forgot = Screens.started(lock);
            assertEquals(ForgotPinActivity.class.getName(), forgot.getComponent().getClassName());
            // ForgotPinActivity must receive EXTRA_FROM 13. The 0 passed to getIntExtra is
            // returned when the extra is absent, which fails the check.
            assertEquals(13, forgot.getIntExtra(ForgotPinActivity.EXTRA_FROM, 0));
        }
    }
}
