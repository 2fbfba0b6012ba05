/*
 * Buys 500 of load wallet with the e-wallet from the dashboard under Robolectric, through the
 * e-wallet login and the PIN. It then checks that both balances moved by the amount bought.
 */
package com.smart.one_ka_partner_app.eload.paymaya;

import android.app.Activity;
import android.content.Intent;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying load wallet with the e-wallet from the dashboard, through the e-wallet login and the PIN. */
@RunWith(RobolectricTestRunner.class)
public class AddLoadWalletTest {

    @Test
    public void loadWalletBoughtWithTheEWalletMovesTheMoney() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            Screens.click(home, R.id.btnAddLoadSmart);
            Activity buy = Screens.follow(home);
            Screens.click("500");
            Screens.click(buy, R.id.proceedBtn);

            // The e-wallet login comes after proceed; two more screens are then followed before
            // the PIN screen.
            Activity code = Screens.walletLogin(backend, Screens.follow(buy));
            Activity again = Screens.follow(code);
            Activity pin = Screens.follow(again);
            Screens.pin(pin, "123456");
            Activity bought = Screens.follow(pin);
            Screens.text("Transaction Successful");

            home = Screens.follow(bought);
            // 500 moved: the e-wallet from 2,500 to 2,000, the load wallet from 5,000 to 5,500.
            Screens.assertShows(home, R.id.lblWallet, "₱ 2,000");
            Screens.assertShows(home, R.id.lblSmartBalance, "₱ 5,500");
        }
    }
}
