/*
 * Walks one suki through its whole life on the Suki List screen, opened from NavigationActivity's
 * drawer. After each step it checks the rows, the empty message and the header count the screen
 * shows. Each Screens call waits for the text it looks for, so the steps go on only as the backend
 * answers.
 */
package com.smart.one_ka_partner_app.suki_list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The suki list from the drawer: add a suki, rename and renumber it, remove it; the rows follow the backend's list. */
@RunWith(RobolectricTestRunner.class)
public class SukiListTest {

    @Test
    public void addRenameAndRemoveASuki() throws Exception {
        // try-with-resources closes the backend even when an assertion fails.
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            Screens.click(home, R.id.burger);
            Screens.click("Suki List");
            Activity list = Screens.follow(home);
            Screens.text("Your suki list is empty.");

            Screens.click(list, R.id.toolbarAdd);
            Screens.typeInDialog(R.id.sukiName, "Ana");
            Screens.typeInDialog(R.id.sukiNumber, "09981112222");
            Screens.click("Add");
            Screens.text("Ana");
            Screens.text("09981112222");

            // With one suki there is one chevron, so findViewById reaches that row's menu of Edit
            // and Delete.
            Screens.click(list, R.id.icChevRight);
            Screens.click("Edit");
            Screens.typeInDialog(R.id.sukiName, "Ana Cruz");
            Screens.typeInDialog(R.id.sukiNumber, "09983334444");
            Screens.click("Save");
            Screens.text("Ana Cruz");
            Screens.text("09983334444");
            // The count stays at 1: editing changed the one entry instead of adding a second.
            Screens.text("Suki List (1)");

            Screens.click(list, R.id.icChevRight);
            Screens.click("Delete");
            Screens.click("Remove");
            Screens.text("Your suki list is empty.");
            // On an empty list the recycler is hidden, not just left without rows.
            assertEquals(View.GONE, list.findViewById(R.id.sukiRecycler).getVisibility());
            Screens.assertShows(list, R.id.sukiListHeader, "Suki List (0)");
        }
    }
}
