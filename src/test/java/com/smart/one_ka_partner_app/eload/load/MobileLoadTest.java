/*
 * Buys a mobile load promo from the dashboard under Robolectric: provider, number, a category tab,
 * the promo and the PIN, against a fresh backend. It then checks that the load wallet went down by
 * the promo's cost and that the promo is listed in the transaction history.
 */
package com.smart.one_ka_partner_app.eload.load;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.history.transactions.TransactionsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Mobile load from the dashboard: provider, number, a promo of a category tab, the PIN. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoadTest {

    @Test
    public void promoBoughtWithThePinLowersTheLoadWalletAndIsInTheHistory() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Application app = RuntimeEnvironment.getApplication();
            Activity home = Screens.open(new Intent(app, NavigationActivity.class));
            // The load wallet starts at 5,000 for the signed-in retailer.
            Screens.assertShows(home, R.id.lblSmartBalance, "₱ 5,000");
            Screens.click(home, R.id.btnLoad);
            Activity load = Screens.follow(home);
            ((View) Screens.text("TNT").getParent()).findViewById(R.id.providerBtn).performClick();
            // The number is typed without its leading zero.
            Screens.type(load, R.id.mobileNumber, "9987654321");
            Screens.click(load, R.id.btnNext);
            Screens.click("Call and Text");
            Screens.click("Unli Text 20");
            Screens.click("Proceed");

            Activity pin = Screens.follow(load);
            Screens.pin(pin, "123456");
            Screens.text("Load sent!");
            ShadowDialog.getLatestDialog().dismiss();
            home = Screens.follow(pin);
            // The load wallet goes from 5,000 to 4,981, a cost of 19 for the promo.
            Screens.assertShows(home, R.id.lblSmartBalance, "₱ 4,981");

            Screens.open(new Intent(app, TransactionsActivity.class));
            // In the history, the promo's name shows in the offer-name view.
            assertEquals(R.id.lblOfferName, Screens.text("Unli Text 20").getId());
        }
    }
}
