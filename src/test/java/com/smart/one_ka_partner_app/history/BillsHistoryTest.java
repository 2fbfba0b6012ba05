/*
 * Seeds two bills, one the e-wallet pays and one it refuses, then opens Bills Payment History from
 * the drawer. It checks that each tab lists one row and that the row's details show the right
 * account. It then checks that a start date of tomorrow empties the list. A TestBackend is started
 * and signed in before each test and closed after it.
 */
package com.smart.one_ka_partner_app.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bills history's Success and Failed tabs, a bill's details and the date filter, after a bill paid and one the e-wallet could not cover. */
@RunWith(RobolectricTestRunner.class)
public class BillsHistoryTest {
    /**
     * Set in setUp and closed in tearDown. The test body passes it to HistoryData.eWallet so the
     * wallet login can read the backend's last code.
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
     * Waits until the transactions list has an adapter holding exactly count items, within the
     * 10_000 bound given to idleUntil. The null check covers the time before the screen sets an
     * adapter.
     */
    private static void rows(Activity screen, int count) {
        TestBackend.idleUntil(() -> {
            RecyclerView rows = screen.findViewById(R.id.rvTransactions);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
        }, 10_000);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void billsBySuccessOrFailedWithDetails() {
        HistoryData.enrolInPayBills();
        String wallet = HistoryData.eWallet(backend);
        // The 100 payment must go through and the 5000 one must fail, so the Success and Failed
        // tabs each get one row.
        assertEquals(Boolean.TRUE, HistoryData.payBill(wallet, "1234567890", "100"));
        assertEquals(Boolean.FALSE, HistoryData.payBill(wallet, "1234567899", "5000"));

        Activity history = Screens.drawer("My Notebook", "Bills Payment History");
        // Only the paid bill is listed on the first tab, so its details must show account
        // 1234567890 and the status Success.
        rows(history, 1);
        Screens.click("Metro Electric");
        assertEquals("1234567890", shown(history, R.id.lblAccountNo));
        assertEquals("Success", shown(history, R.id.lblStatus));
        // Back closes the details so that the tab strip is reachable again before Failed is
        // tapped.
        history.onBackPressed();
        Screens.frames();

        Screens.click("Failed");
        rows(history, 1);
        Screens.click("Metro Electric");
        assertEquals("1234567899", shown(history, R.id.lblAccountNo));
        history.onBackPressed();
        Screens.frames();

        // A start date of tomorrow falls after both bills, so the filtered list must drop to zero
        // rows.
        Screens.tap(history.findViewById(R.id.dateFrom));
        Screens.pickDate(LocalDate.now().plusDays(1));
        rows(history, 0);
    }
}
