/*
 * Sends two loads today, then opens Sales and Profit from the drawer and reads the totals on the
 * daily and monthly pages. It also reads the bar chart's values on the daily page. Each period
 * page is a SalesProfitFragment told apart by the period string in its arguments. Totals are read
 * by polling the sales label and then asserting the profit label.
 */
package com.smart.one_ka_partner_app.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.history.sales.SalesProfitFragment;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sales and profit of the e-load sent today, by day and by month, as totals and as the bar chart. */
@RunWith(RobolectricTestRunner.class)
public class SalesProfitTest {
    /**
     * Started and signed in before each test and closed after it, so the loads are sent by the
     * signed-in retailer.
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

    /** The e-load page of a period (daily, monthly, yearly). */
    private static View page(Activity screen, String period) {
        // Matches both the fragment class and the EXTRA_FILTERED_DATA argument, since the same
        // class serves every period. requireArguments throws if a matching fragment has no
        // arguments.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof SalesProfitFragment && period.equals(f.requireArguments().getString(SalesProfitFragment.EXTRA_FILTERED_DATA))) return f.requireView();
        }
        throw new AssertionError(period);
    }

    private static void totals(View page, String sales, String profit) {
        // Polls until the sales label reads "₱ " plus the expected value, because it fills in
        // after loading. The profit label is then asserted once.
        TestBackend.idleUntil(() -> ("₱ " + sales).contentEquals(((TextView) page.findViewById(R.id.lblTotalSales)).getText()), 10_000);
        assertEquals("₱ " + profit, ((TextView) page.findViewById(R.id.lblTotalProfit)).getText().toString());
    }

    @Test
    public void todaysLoadsInTotalsAndChart() {
        // Both loads are sent today and none is a suki load, so both count in today's sales.
        HistoryData.load(1, "9987654321", "SM100", "0", false, "0");
        HistoryData.load(2, "9181112222", "TNT30", "0", false, "0");

        Activity sales = Screens.drawer("My Notebook", "Sales and Profit");
        View daily = page(sales, "daily");
        // Expected totals are 130.00 in sales and 6.50 in profit; 6.50 is one twentieth of 130.
        totals(daily, "130.00", "6.50");
        // The view-mode tap switches the daily page to its chart. The first data set then holds
        // sales as its first bar (130) and profit as its second (6.5), compared with a 0.001
        // tolerance.
        Screens.tap(daily.findViewById(R.id.containerViewMode));
        BarDataSet bars = (BarDataSet) ((BarChart) daily.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(130f, bars.getValues().get(0).getY(), 0.001f);
        assertEquals(6.5f, bars.getValues().get(1).getY(), 0.001f);

        ((Spinner) sales.findViewById(R.id.statusFilter)).setSelection(1);
        // Spinner index 1 must bring up the monthly page. Its totals equal the daily ones because
        // both loads fall in the current month.
        Screens.frames();
        totals(page(sales, "monthly"), "130.00", "6.50");
    }
}
