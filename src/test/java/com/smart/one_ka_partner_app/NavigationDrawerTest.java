package com.smart.one_ka_partner_app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.smart.one_ka_partner_app.history.transactions.TransactionsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: NavigationActivity's drawer, its groups and their entries, as a signed-in retailer uses them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void aGroupOpensAndItsEntryStartsItsScreen() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            Screens.click(home, R.id.burger);
            Screens.click("My Notebook");
            Screens.click("E-Load History");
            assertEquals(TransactionsActivity.class.getName(), Screens.started(home).getComponent().getClassName());
        }
    }
}
