/*
 * Seeds two loads, a regular one and a suki one, then opens E-Load History from the drawer. It
 * checks the All, Paid and Unpaid lists by row count and by the number shown in the first row. It
 * then narrows the All list by search and then by a start date of tomorrow. Last, it opens the
 * end-date picker and saves the activity's state into a Bundle that is written to a Parcel.
 */
package com.smart.one_ka_partner_app.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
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

/** The e-load history's All, Paid and Unpaid tabs, its search and its date filter (its picker kept through a saved state), after a paid load and a suki's part-paid one. */
@RunWith(RobolectricTestRunner.class)
public class LoadHistoryTest {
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
     * getAdapter is not null-checked, so the list must already have an adapter when this is
     * called. frames runs after the count matches so that the rows exist before getChildAt reads
     * them.
     */
    private static void rows(Activity screen, int list, int count) {
        RecyclerView rows = screen.findViewById(list);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == count, 10_000);
        Screens.frames();
    }

    @Test
    public void loadsByTabSearchAndDate() {
        // The second load is a suki one with 10 recorded as paid, which the Unpaid tab must list.
        // The first load must appear only under Paid.
        HistoryData.load(1, "9987654321", "SM100", "0", false, "0");
        HistoryData.load(2, "9181112222", "TNT30", "0", true, "10");

        Activity history = Screens.drawer("My Notebook", "E-Load History");
        rows(history, R.id.recyclerLoadHistory, 2);
        Screens.click("Paid");
        rows(history, R.id.recyclerPaidLoadHistory, 1);
        RecyclerView paid = history.findViewById(R.id.recyclerPaidLoadHistory);
        // Numbers are sent without the leading 0 and the row shows them with it, so 9987654321 is
        // displayed as 09987654321.
        assertEquals("09987654321", ((TextView) paid.getChildAt(0).findViewById(R.id.lblMobileNo)).getText().toString());
        Screens.click("Unpaid");
        rows(history, R.id.recyclerUnPaidLoadHistory, 1);
        RecyclerView unpaid = history.findViewById(R.id.recyclerUnPaidLoadHistory);
        assertEquals("09181112222", ((TextView) unpaid.getChildAt(0).findViewById(R.id.lblMobileNo)).getText().toString());

        Screens.click("All");
        // Searching "0918" on the All tab keeps only the second load, 09181112222, so one row must
        // remain.
        Screens.type(history, R.id.searchTransaction, "0918");
        rows(history, R.id.recyclerLoadHistory, 1);
        Screens.tap(history.findViewById(R.id.dateFrom));
        Screens.pickDate(LocalDate.now().plusDays(1));
        rows(history, R.id.recyclerLoadHistory, 0);

        // With the end-date picker open, the state is saved and the Bundle is written to a Parcel.
        // writeBundle throws if anything stored in the Bundle cannot be parcelled, so the test
        // passes only if the picker's saved state can be parcelled.
        Screens.tap(history.findViewById(R.id.dateTo));
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(history, state);
        Parcel.obtain().writeBundle(state);
    }
}
