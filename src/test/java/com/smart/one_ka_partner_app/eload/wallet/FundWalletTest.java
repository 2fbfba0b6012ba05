/*
 * Funds the wallet by opening FundWalletBaseActivity directly, each test with its own backend and
 * session under Robolectric. One test picks a method and an amount and checks the reference,
 * method and amount shown. The other checks that going back from a method does not grow the list
 * of methods.
 */
package com.smart.one_ka_partner_app.eload.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Funding the wallet (FundWalletBaseActivity, opened by its intent): method, amount, then the reference. */
@RunWith(RobolectricTestRunner.class)
public class FundWalletTest {

    @Test
    public void aMethodAndAnAmountGiveAFundingReference() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity fund = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FundWalletBaseActivity.class));
            Screens.click("7-Eleven");
            Screens.type(fund, R.id.txtWalletAmount, "500");
            Screens.click(fund, R.id.btnNext);

            // The reference view exists only once the reference is shown, so it is polled for up
            // to 10 seconds.
            TestBackend.idleUntil(() -> fund.findViewById(R.id.lblRefNo) != null, 10_000);
            // The reference is FW followed by digits; the 500 typed shows as 500.0.
            assertTrue(((TextView) fund.findViewById(R.id.lblRefNo)).getText().toString().matches("FW\\d+"));
            assertEquals("7-Eleven", ((TextView) fund.findViewById(R.id.lblChannel)).getText().toString());
            assertEquals("500.0", ((TextView) fund.findViewById(R.id.lblAmount)).getText().toString());
        }
    }

    @Test
    public void backFromAMethodListsTheMethodsOnce() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity fund = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FundWalletBaseActivity.class));
            Screens.text("7-Eleven");
            // The row count is taken once the methods are listed.
            int rows = ((RecyclerView) fund.findViewById(R.id.fundCategories)).getAdapter().getItemCount();
            Screens.click("7-Eleven");
            // Going back returns to the list, and an equal count shows the methods were not added
            // a second time.
            fund.onBackPressed();
            Screens.text("7-Eleven");
            assertEquals(rows, ((RecyclerView) fund.findViewById(R.id.fundCategories)).getAdapter().getItemCount());
        }
    }
}
