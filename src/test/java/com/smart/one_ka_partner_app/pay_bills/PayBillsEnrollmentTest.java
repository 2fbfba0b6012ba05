/*
 * Drives Pay Bills enrolment from the dashboard after an e-wallet login. The steps run through the
 * register dialog, data sharing, the details screen, the privacy notice and the terms, then an OK
 * back to the dashboard. It then checks that Pay Bills starts BillersBaseActivity.
 */
package com.smart.one_ka_partner_app.pay_bills;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.billers.BillersBaseActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pay Bills enrolment from the dashboard: register dialog, data sharing, details, privacy notice, terms. */
@RunWith(RobolectricTestRunner.class)
public class PayBillsEnrollmentTest {

    @Test
    public void enrolmentIsRecordedAndPayBillsThenOpensTheBillers() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            Screens.click("Click to Refresh");
            // Click to Refresh opens the e-wallet login. Screens.walletLogin completes it, and
            // following that lands on a dashboard whose card must show the 2,500 balance.
            home = Screens.follow(Screens.walletLogin(backend, Screens.follow(home)));
            Screens.assertShows(home, R.id.lblWallet, "₱ 2,500");

            // Before enrolment, Pay Bills opens the register dialog. Verify and then Agree to data
            // sharing lead to the details screen.
            Screens.click(home, R.id.imgPayBill);
            Screens.click("Verify");
            Screens.click("Agree");
            Activity details = Screens.follow(home);
            // The details screen must show the retailer's name before Next is tapped.
            Screens.text("Maria Santos");
            Screens.click(details, R.id.btnNext);
            Activity privacy = Screens.follow(details);
            // Each Next follows its checkbox, so both the privacy and the terms screens are
            // accepted before moving on.
            Screens.click(privacy, R.id.checkPrivacy);
            Screens.click(privacy, R.id.btnNext);
            Activity terms = Screens.follow(privacy);
            Screens.click(terms, R.id.checkAgree);
            Screens.click(terms, R.id.btnNext);
            Screens.click("OK");

            // After OK the terms screen returns to a dashboard that must still show the balance.
            // Pay Bills then starts BillersBaseActivity instead of the register dialog.
            home = Screens.follow(terms);
            Screens.assertShows(home, R.id.lblWallet, "₱ 2,500");
            Screens.click(home, R.id.imgPayBill);
            assertEquals(BillersBaseActivity.class.getName(), Screens.started(home).getComponent().getClassName());
        }
    }
}
