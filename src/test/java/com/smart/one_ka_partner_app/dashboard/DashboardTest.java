/*
 * Checks the dashboard of a signed-in retailer under Robolectric: setUp gives each test a fresh
 * TestBackend and session and tearDown closes it. Tests open NavigationActivity, sometimes through
 * walletLogin to reach the e-wallet, and check balances, the ad slider, the campaign pop-up, an
 * ended session, the shortcuts, auto replenishment and the consent dialogs of Pay Bills and
 * rewards. Where a tap leaves the app's screens, started names the class of the activity it
 * launched.
 */
package com.smart.one_ka_partner_app.dashboard;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.auth.login.LoginViewModel;
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel;
import com.smart.one_ka_partner_app.mvp_rewards.MVPRactivity;
import com.smart.one_ka_partner_app.pay_bills.Enrollment.PaybillsEnrollmentActivity;
import com.smart.one_ka_partner_app.paymaya.PaymayaQRCode;
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaInitialRegistrationActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard of a signed-in retailer, its balances, pop-ups, shortcuts and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;

    /**
     * Runs before each test, so every test starts with its own backend and a signed-in session.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
    }

    /**
     * Runs after each test, failed or not, so no backend outlives its test.
     */
    @After
    public void tearDown() {
        backend.close();
    }

    private static Activity dashboard() {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
    }

    /**
     * Class name of the last activity started from the screen, compared by the tests with the
     * class expected.
     */
    private static String started(Activity screen) {
        return Screens.started(screen).getComponent().getClassName();
    }

    /** Logs in to the e-wallet from the dashboard's refresh shortcut (new device: the SMS code) and lands on the dashboard again. */
    private Activity walletLogin(Activity home) {
        // Before the e-wallet login the wallet area shows this refresh text, which opens the
        // login.
        Screens.click("Click to Refresh");
        Activity login = Screens.follow(home);
        Screens.type(login, R.id.edtPassword, "Wallet1234");
        Screens.click(login, R.id.BtnSubmitLogin);
        Activity otp = Screens.follow(login);
        // The code is the one the backend last sent to the account's mobile number, as a new
        // device must enter it.
        Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp("+639171234567"));
        Screens.click(otp, R.id.proceedBtn);
        return Screens.follow(otp);
    }

    @Test
    public void d01BalancesAndAdsThenAPullWithAnEndedSessionGoesToLogin() {
        Activity home = dashboard();
        Screens.text("₱ 5,000");
        // The backend offers exactly one ad to the slider.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.sliderAds)).getAdapter().getItemCount());
        Screens.text("Click to Refresh");
        Screens.dialog(home); // the last of the dashboard's answers: the campaign pop-up

        LoginViewModel elsewhere = new LoginViewModel(app);
        // A separate LoginViewModel logs out, ending the session on the backend while the
        // dashboard still shows, so the pull below meets the ended session.
        assertEquals(Boolean.TRUE, await(elsewhere.getAuthSuccessLogout(), elsewhere::logout));
        Screens.pullDown(home.findViewById(R.id.swipeRefresh));
        // the screens started meanwhile by the other answers to the ended session are passed over
        TestBackend.idleUntil(() -> LoginActivity.class.getName().equals(started(home)), 20_000);
        // The toast gives the reason the login screen was shown.
        assertTrue(ShadowToast.showedToast("Your session has expired or you do not have active session."));
    }

    @Test
    public void d02CampaignPopUpShowsTheCampaignAndIsClosed() {
        dashboard();
        // Polls up to 15 seconds for a showing dialog that holds the pop-up's web view, as the
        // campaign comes after the dashboard's other answers.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.webViewPopUpAds) != null, 15_000);
        Dialog popUp = ShadowDialog.getLatestDialog();
        WebView page = popUp.findViewById(R.id.webViewPopUpAds);
        // The campaign is loaded as HTML data with a base URL, not by address, so that data is
        // checked for the campaign text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Earn from every bill"));
        popUp.findViewById(R.id.closeAds).performClick();
        assertFalse(popUp.isShowing());
        // After the close, the session's first-time-dashboard flag reads true.
        assertTrue(new SessionManager(app).is1stTimeDashboard());
    }

    @Test
    public void d03WalletShortcutsLogInShowTheBalanceAndOpenTheQrCode() {
        // After the e-wallet login the wallet shows 2,500, and the QR shortcut then starts
        // PaymayaQRCode.
        Activity home = walletLogin(dashboard());
        Screens.text("₱ 2,500");
        Screens.click(home, R.id.containerQrCode);
        assertEquals(PaymayaQRCode.class.getName(), started(home));
    }

    @Test
    public void d03BackFromWalletRegistrationTheConsentLeadsToIt() {
        // With this extra set to true the dashboard shows the wallet consent at once, and agreeing
        // starts the wallet registration.
        Activity home = Screens.open(new Intent(app, NavigationActivity.class).putExtra("DashboardFragment.PAYMAYA_ENROLL", true));
        Screens.click("Agree");
        assertEquals(PaymayaInitialRegistrationActivity.class.getName(), started(home));
    }

    @Test
    public void d04BelowTheThresholdTheLoadWalletIsReplenishedFromTheMoneyWallet() {
        ThresholdViewModel settings = new ThresholdViewModel(app);
        // Auto replenishment of 500 is turned on, then a threshold of 6,000 is set; both are
        // awaited so the backend holds them before the dashboard opens.
        await(settings.getAuthSuccessReplenish(), () -> settings.postAutoReplenish(500, "BSL500", true));
        await(settings.getShowSuccess(), () -> settings.updateThreshold("1001", 6000));

        Activity home = walletLogin(dashboard());
        // The load wallet, 5,000 at sign-in, is below the 6,000 threshold, so 500 moves from the
        // e-wallet: 5,500 here and 2,000 from the 2,500.
        Screens.text("₱ 5,500");
        Screens.text("₱ 2,000");
        assertEquals(View.VISIBLE, home.findViewById(R.id.thresholdLayout).getVisibility());
    }

    @Test
    public void d05PayBillsEnrolmentConsentIsStoredAndOpensTheEnrolment() {
        Activity home = walletLogin(dashboard());
        Screens.text("₱ 2,500");
        // Without enrolment the shortcut asks to verify and agree; the agreement is then read back
        // from the backend by its group.
        Screens.click(home, R.id.imgPayBill);
        Screens.click("Verify");
        Screens.click("Agree");
        assertEquals(PaybillsEnrollmentActivity.class.getName(), started(home));
        RegisterViewModel consents = new RegisterViewModel(app);
        assertTrue(await(consents.getConsentData(), () -> consents.getConsentsByGroup("kapartner-user", "pay_bills")).get(0).getDetails().getHasAgreed());
    }

    @Test
    public void d06RewardsAsksForTheConsentThenOpensTheSiteWithItsHeaders() {
        Activity home = dashboard();
        Screens.text("₱ 5,000");
        Screens.click(home, R.id.btnMVPrewards);
        Screens.click("Verify");
        Screens.click("Agree");
        Activity site = Screens.follow(home);
        assertEquals(MVPRactivity.class, site.getClass());
        WebView web = site.findViewById(R.id.webView);
        // The rewards site is the backend's rewards path, loaded with extra HTTP headers.
        assertEquals(backend.server.baseUrl() + "rewards", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The headers carry the session's token as a bearer credential and the signed-in
        // retailer's first name.
        assertEquals("Bearer " + new SessionManager(app).getToken(), headers.get("Authorization"));
        assertEquals("Maria", headers.get("firstname"));
        assertEquals("", headers.get("login-token"));
    }
}
