/*
 * Seeds a suki's history through ELoadViewModel, then checks on the Suki List screen how that
 * suki's transactions filter, take a payment and show their details. Both tests set real spinner
 * selection before opening any screen and clear the property in finally, so later tests run with
 * Robolectric's default. The loads go to 9987654321, which the list shows as 09987654321, the row
 * tapped to reach the transactions.
 */
package com.smart.one_ka_partner_app.suki_list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.eload.load.ELoadViewModel;
import com.smart.one_ka_partner_app.models.Provider;
import com.smart.one_ka_partner_app.models.ProviderDetails;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A suki's transactions: the Unpaid filter, a payment recorded on a row, and the row's details. */
@RunWith(RobolectricTestRunner.class)
public class SukiTransactionsTest {

    /** Sends a load to the suki as PinAuthActivity does after the PIN, with the amount the suki paid. */
    private static void sukiLoad(Application app, String keyword, String paid) {
        ELoadViewModel eload = new ELoadViewModel(app);
        Provider tnt = new Provider(2, new ProviderDetails("TNT", "tnt", true, true, 10, 1, false, ""));
        // await runs sendLoadV2 and blocks until getLoadIsSuccess posts, so each load exists
        // before the list opens.
        TestBackend.await(eload.getLoadIsSuccess(), () -> eload.sendLoadV2("123456", tnt, "9987654321", keyword, "", true, paid));
    }

    @Test
    public void filterPayAndReadTheDetails() throws Exception {
        // The status spinner's first selection comes after layout, as on a phone, once the screen has its suki.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Application app = RuntimeEnvironment.getApplication();
            // UT20 is paid 20 and TNT30 is paid 0, so only TNT30 leaves an unpaid balance, PHP
            // 30.00.
            sukiLoad(app, "UT20", "20");
            sukiLoad(app, "TNT30", "0");
            Activity home = Screens.open(new Intent(app, NavigationActivity.class));
            Screens.click(home, R.id.burger);
            Screens.click("Suki List");
            Activity suki = Screens.follow(home);
            Screens.click("09987654321");
            Screens.text("Unlimited texts to all networks for 1 day.");

            Screens.click(suki, R.id.statusFilter);
            Screens.clickRow("Unpaid");
            // The Unpaid filter leaves the one TNT30 row; the adapter's count is polled because
            // the list reloads after the pick.
            TestBackend.idleUntil(() -> ((RecyclerView) suki.findViewById(R.id.sukiRecycler)).getAdapter().getItemCount() == 1, 10_000);
            assertEquals("PHP 30.00", ((TextView) suki.findViewById(R.id.unpaidTransUnpaid)).getText().toString());

            Screens.click("Pay");
            Screens.typeInDialog(R.id.amountToPay, "10");
            Screens.click("Update");
            Screens.text("Payment was\nSuccessfully Updated!");
            // Paying 10 against 30 leaves 20, and that figure must be in the unpaid field, not
            // elsewhere on the screen.
            assertEquals(R.id.unpaidTransUnpaid, Screens.text("PHP 20.00").getId());

            Screens.click("Airtime load. Valid for 1 year.");
            assertEquals("Regular 30", ((TextView) suki.findViewById(R.id.detailPromo)).getText().toString());
            // The status stays Unpaid, since 20 of the 30 remains.
            assertEquals("Unpaid", ((TextView) suki.findViewById(R.id.detailStatus)).getText().toString());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void aDotForTheAmountKeepsThePaymentGoing() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Application app = RuntimeEnvironment.getApplication();
            sukiLoad(app, "TNT30", "0");
            Activity home = Screens.open(new Intent(app, NavigationActivity.class));
            Screens.click(home, R.id.burger);
            Screens.click("Suki List");
            Screens.follow(home);
            Screens.click("09987654321");

            Screens.click("Pay");
            // A lone dot is entered and Update tapped; the dialog's field must still be shown
            // afterwards, since typeInDialog fails without it, and a valid 10 then completes the
            // payment.
            Screens.typeInDialog(R.id.amountToPay, ".");
            Screens.click("Update");
            Screens.typeInDialog(R.id.amountToPay, "10");
            Screens.click("Update");
            Screens.text("Payment was\nSuccessfully Updated!");
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }
}
