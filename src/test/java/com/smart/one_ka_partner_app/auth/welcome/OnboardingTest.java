/*
 * Signs in a retailer whom the backend marks as first-time, which must land on WelcomeActivity.
 * The three next buttons scroll through the pages, and Get started logs out locally and returns to
 * login. That logout leaves the backend session live, so the second sign-in goes through the
 * logout-code step before it reaches the dashboard. There the stored profile is no longer
 * first-time.
 */
package com.smart.one_ka_partner_app.auth.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A first-time retailer's sign-in shows WelcomeActivity's pages, which log out locally; the next sign-in reaches the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private static final String MIN = "+639171234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onboardingOnceThenTheDashboard() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            // Marks the number as first-time on the backend before sign-in, so the code step leads
            // to WelcomeActivity instead of the dashboard.
            backend.server.setFirstTime(MIN);
            Activity otp = Screens.logIn(MIN, "Partner1234");
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            Activity welcome = Screens.follow(otp);
            assertEquals(WelcomeActivity.class, welcome.getClass());
            View pages = welcome.findViewById(R.id.coordinator);
            int[] next = {R.id.btnNextOne, R.id.btnNextTwo, R.id.btnNextThree};
            for (int page = 0; page < next.length; page++) {
                Screens.click(welcome, next[page]);
                // Each next button scrolls exactly one page width: after the first tap scrollX
                // equals one width, and after the third it equals three widths.
                assertEquals((page + 1) * pages.getWidth(), pages.getScrollX());
            }
            // On the last page the skip button must be hidden, leaving Get started as the way on.
            assertEquals(View.INVISIBLE, welcome.findViewById(R.id.skipBtn).getVisibility());
            Screens.click("Get started");
            assertEquals(LoginActivity.class.getName(), Screens.started(welcome).getComponent().getClassName());
            assertFalse(new SessionManager(app).isLoggedIn());

            // Onboarding's logout is local: the next sign-in first logs the live session out.
            otp = Screens.logIn(MIN, "Partner1234");
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            // otp is reassigned above, so a lambda cannot capture it; code is an effectively final
            // copy for the waits below.
            Activity code = otp;
            TestBackend.idleUntil(() -> code.findViewById(R.id.proceedBtnLogout).isShown(), 10_000);
            // The code entered under proceedBtnLogout ends the live session, and proceedBtn must
            // show again for the real sign-in.
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtnLogout);
            TestBackend.idleUntil(() -> code.findViewById(R.id.proceedBtn).isShown(), 10_000);
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            assertEquals(NavigationActivity.class.getName(), Screens.started(otp).getComponent().getClassName());
            assertFalse(new SessionManager(app).getLoggedInUser().isFirstTime());
        }
    }
}
