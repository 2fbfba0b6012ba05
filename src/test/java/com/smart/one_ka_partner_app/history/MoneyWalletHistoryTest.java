/*
 * Seeds two e-wallet load-wallet purchases, one that succeeds and one that fails, then opens Money
 * Wallet History from the drawer. It finds each tab's fragment view by class and waits on that
 * tab's own list. It checks the amount shown per tab, then filters the Success tab by two search
 * terms.
 */
package com.smart.one_ka_partner_app.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.history.money_wallet.FailedWalletHistoryFragment;
import com.smart.one_ka_partner_app.history.money_wallet.SuccessWalletHistoryFragment;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The money-wallet history's Success and Failed tabs and a tab's search, after an e-wallet purchase that went through and one that did not. */
@RunWith(RobolectricTestRunner.class)
public class MoneyWalletHistoryTest {
    /**
     * Started and signed in before each test and closed after it. eWallet needs it to read the
     * login code.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Returns the view of the first attached fragment of the given class. requireView throws if
     * that fragment has no view yet. If no such fragment is attached, an AssertionError naming the
     * class is thrown.
     */
    private static View tab(Activity screen, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Looks for the list inside the given tab's view, because each tab has its own
     * recyclerWalletHistory. The adapter must already be set when this is called.
     */
    private static void rows(View tab, int count) {
        RecyclerView rows = tab.findViewById(R.id.recyclerWalletHistory);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == count, 10_000);
    }

    @Test
    public void purchasesBySuccessOrFailedAndSearch() {
        String wallet = HistoryData.eWallet(backend);
        // BSL2000 must go through and BSL1000 must fail, giving the Success and Failed tabs one
        // row each.
        assertEquals(Boolean.TRUE, HistoryData.buyLoadWallet(wallet, "BSL2000"));
        assertEquals(Boolean.FALSE, HistoryData.buyLoadWallet(wallet, "BSL1000"));

        Activity history = Screens.drawer("My Notebook", "Money Wallet History");
        // The Success tab's view is looked up once here and reused later for the search after
        // returning from Failed.
        View success = tab(history, SuccessWalletHistoryFragment.class);
        rows(success, 1);
        // Amounts are shown with the peso sign, a space and a thousands comma, as in "₱ 2,000".
        Screens.text("₱ 2,000");
        Screens.click("Failed");
        rows(tab(history, FailedWalletHistoryFragment.class), 1);
        Screens.text("₱ 1,000");

        Screens.click("Success");
        // Searching add_money must empty the Success tab and buy_smart must bring its one row
        // back, so the filter is checked both ways on the same view.
        Screens.type(success, R.id.searchTransaction, "add_money");
        rows(success, 0);
        Screens.type(success, R.id.searchTransaction, "buy_smart");
        rows(success, 1);
    }
}
