/*
 * Runs both threshold flows from the navigation drawer against a backend that is started and
 * signed into afresh for each test. The load threshold test checks the next screen, the replenish
 * settings the backend returns and the cached session. The alert threshold test enters the SMS
 * code the backend issued for the change, then checks the session and the screen that follows.
 */
package com.smart.one_ka_partner_app.threshold;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.models.AutoReplenishDetails;
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.Objects;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The load wallet threshold with auto-replenish, the transaction alert threshold confirmed by SMS code, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ThresholdTest {
    /**
     * The number that backend.signIn() signs in with; the second test reads the backend's latest
     * code for it.
     */
    private static final String MOBILE = "+639171234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // start() must come first because signIn needs the running server and the host settings
        // that start() points at it.
        backend = TestBackend.start();
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void d11ThresholdAndAutoReplenishAreSaved() {
        Activity settings = Screens.drawer("Tools", "Load Threshold");
        Screens.type(settings, R.id.thresholdInput, "6000");
        Spinner amounts = settings.findViewById(R.id.spinnerBSLamountList);
        // The amounts arrive from the backend after the screen opens, so the test waits for at
        // least three rows, which keeps count - 3 a valid index.
        TestBackend.idleUntil(() -> amounts.getCount() >= 3, 10_000);
        // With four rows (a hint and three amounts) this selects 1, and with three rows it selects
        // 0. Both cases assume three amounts, the first being the BSL500 checked below.
        amounts.setSelection(amounts.getCount() - 3); // the first amount, after the hint row if there is one
        Screens.click(settings, R.id.AutoReplenishSwitcher);
        Screens.click(settings, R.id.thresholdBtn);
        Screens.click("Agree");

        Intent next = Screens.started(settings);
        assertEquals(LoginPaymaya.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra(LoginPaymaya.FLAG_LOGIN_PAYMAYA, 0));
        ThresholdViewModel read = new ThresholdViewModel(app);
        // A new ViewModel asks the backend itself, so this checks what was stored rather than what
        // the screen holds; await clears the LiveData first, so a stale value can't pass.
        AutoReplenishDetails saved = await(read.getReplenishData(), read::getAutoReplenish).getData().get(0).getAttributes();
        assertTrue(saved.isEnabled());
        assertEquals("BSL500", saved.getAmountCode());
        assertEquals(6000, new SessionManager(app).getLoggedInUser().getLoadThreshold());
    }

    @Test
    public void d12AlertThresholdIsSavedAfterTheSmsCode() {
        Activity security = Screens.drawer("Settings", "Security Settings");
        Screens.click("Load Threshold");
        Activity alerts = Screens.follow(security);
        Screens.click("Edit");
        Screens.type(alerts, R.id.thresholdInput, "2500");
        // signIn already asked for a code for this number, so lastOtp is not null here;
        // remembering it lets the wait below notice the new code that this save requests.
        String before = backend.server.lastOtp(MOBILE);
        Screens.click(alerts, R.id.thresholdBtn);
        Activity otp = Screens.follow(alerts);
        TestBackend.idleUntil(() -> !Objects.equals(before, backend.server.lastOtp(MOBILE)), 10_000);
        Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MOBILE));
        Screens.click(otp, R.id.proceedBtn);

        Activity saved = Screens.follow(otp);
        Screens.text("Successfully Updated!");
        assertEquals(2500, new SessionManager(app).getLoggedInUser().getAmountThreshold());
        assertEquals(SecuritySettingsActivity.class.getName(), Screens.started(saved).getComponent().getClassName());
    }
}
