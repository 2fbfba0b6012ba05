/*
 * Drives paying a bill end to end under Robolectric against a TestBackend that each test starts
 * and closes itself. billers signs in, enrols through BcRegisterViewModel, opens the dashboard's
 * Pay Bills and passes the e-wallet login, handing back the categories screen that both tests use.
 * One test pays a bill and checks the fee and the e-wallet after it; the other searches for a
 * biller that is not listed.
 */
package com.smart.one_ka_partner_app.billers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.google.android.material.textfield.TextInputLayout;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Paying a bill from the dashboard: e-wallet login, category, biller, its form, summary, PIN. */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {

    /**
     * Sets one text field of the biller form, found by the tag the form gives each field; a tag
     * the form lacks yields null and the call on it fails.
     */
    private static void fill(Activity screen, String field, String text) {
        View form = screen.findViewById(R.id.containerBillerForm);
        ((TextInputLayout) form.findViewWithTag(field)).getEditText().setText(text);
    }

    /** Signed in and enrolled: the dashboard's Pay Bills, through the e-wallet login, to the bill categories. */
    private static Activity billers(TestBackend backend) {
        backend.signIn();
        BcRegisterViewModel enrol = new BcRegisterViewModel(RuntimeEnvironment.getApplication());
        // Enrolment must succeed first; without it the Pay Bills shortcut asks for consent and
        // opens the enrolment instead, as the dashboard test shows.
        assertEquals(Boolean.TRUE, TestBackend.await(enrol.isSuccess(), enrol::register));
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
        Screens.click(home, R.id.imgPayBill);
        // The inner follow is the e-wallet login started by the shortcut; the screen started after
        // that login is the list of bill categories.
        Activity bills = Screens.follow(Screens.walletLogin(backend, Screens.follow(home)));
        return bills;
    }

    @Test
    public void billPaidFromTheEWalletWithItsFee() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity bills = billers(backend);

            Screens.click("Electricity");
            Screens.click("Metro Electric");
            fill(bills, "account_number", "1234567890");
            fill(bills, "account_name", "Juan Cruz");
            fill(bills, "amount", "100");
            Screens.click(bills, R.id.btnNext);
            Activity summary = Screens.follow(bills);
            // 100 was typed as the amount, so the 110.00 shown is that amount plus a fee of 10.
            Screens.assertShows(summary, R.id.lblBillerAmountToBepaid, "₱ 110.00");
            Screens.click(summary, R.id.btnNext);
            Screens.click("OK");
            Screens.typeInDialog(R.id.txtMobileNo, "09987654321");
            Screens.click("Proceed");
            // The PIN screen is started from the summary after the mobile number is confirmed in
            // the dialog.
            Activity pin = Screens.follow(summary);
            Screens.pin(pin, "123456");
            Screens.text("Payment successful");

            ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
            // The e-wallet ends at 2,390, which is 110 below the 2,500 the dashboard test reads
            // after the same login.
            Screens.assertShows(Screens.follow(pin), R.id.lblWallet, "₱ 2,390");
        }
    }

    @Test
    public void searchWithNoBillerFoundSaysSo() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity bills = billers(backend);

            // Waiting for a category makes sure the list is loaded before the search filters it;
            // "Gas" matches no biller, so the count reads 0.
            Screens.text("Electricity");
            Screens.type(bills, R.id.billerSearch, "Gas");
            Screens.assertShows(bills, R.id.lblCategoriesSize, "Search Results (0)");
        }
    }
}
