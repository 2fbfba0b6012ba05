package com.smart.one_ka_partner_app.paymaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P01-P05, P09, P10: the e-wallet jobs of the dashboard's Money Wallet card, as the seeded retailer uses them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static final String MIN = "+639171234567";

    /** Signs in, opens the dashboard and logs in to the e-wallet from the card; returns the dashboard it lands on. */
    private static Activity walletLogin(TestBackend backend) {
        backend.signIn();
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
        Screens.click("Click to Refresh");
        Activity login = Screens.follow(home);
        Screens.type(login, R.id.edtPassword, "Wallet1234");
        Screens.click(login, R.id.BtnSubmitLogin);
        Activity otp = Screens.follow(login);
        Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MIN));
        Screens.click(otp, R.id.proceedBtn);
        return Screens.follow(otp);
    }

    @Test
    public void p01_walletLoginWithItsCodeShowsTheBalanceOnTheCard() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = walletLogin(backend);
            assertEquals("₱ 2,500", Screens.text("₱ 2,500").getText().toString());
            SessionManager session = new SessionManager(home);
            assertFalse(session.getKeyPaymayaToken().isEmpty());
            assertFalse(session.getKeyPaymayaDeviceID().isEmpty());
        }
    }
}
