/*
 * Adds a SIM through the catalog form, edits its status and deletes it, all from the toolbar's
 * catalog screen of a signed-in retailer. backendCatalog reads the backend's list through
 * ItemCatalogViewModel to check what was saved and, polled, that the item is gone. oneClock aligns
 * Robolectric's clock with the wall clock before the date picker reads it.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.models.ItemCatalog;
import com.smart.one_ka_partner_app.models.ItemCatalogData;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The product catalog from the toolbar: a SIM added through the form, edited, deleted; the backend's catalog follows. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Awaits the catalog list the view model posts after getInventoryList, as the screen itself
     * reads it.
     */
    private List<ItemCatalogData> backendCatalog() {
        ItemCatalogViewModel read = new ItemCatalogViewModel(app);
        return await(read.getItemList(), () -> read.getInventoryList("1")).getItemProductandBrand();
    }

    /**
     * The app's code reads the machine's clock (System.currentTimeMillis), the framework's date picker reads
     * Robolectric's: the latter is set to the former, as on a phone they are one clock.
     */
    private static void oneClock() {
        // Advances Robolectric's clock by the gap between the wall clock and its uptime plus one
        // second; Math.max keeps the step from going negative when it is already ahead. If the
        // wall clock reads 4,000 ms past uptime, the clock moves 5,000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - SystemClock.uptimeMillis() + 1000)));
    }

    @Test
    public void addEditAndDeleteAProduct() throws Exception {
        // Aligned here and again just before the date picker opens, since time passes in between.
        oneClock();
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            // Granting the camera beforehand lets the catalog open without a permission prompt.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // allowed on an earlier visit
            Activity home = Screens.open(new Intent(app, NavigationActivity.class));
            Screens.click(home, R.id.catalog);
            Activity catalog = Screens.follow(home);

            Screens.click(catalog, R.id.toolbarAdd);
            Screens.click(catalog, R.id.editProductType);
            // Each choice is picked by its text inside its own selection list, so the same label
            // elsewhere is not clicked.
            Screens.click(catalog.findViewById(R.id.rvSelectionProductType), "SIM");
            Screens.click(catalog, R.id.editBrand);
            Screens.click(catalog.findViewById(R.id.rvSelectionBrand), "Smart Prepaid SIM");
            Screens.type(catalog, R.id.editSIM, "181234500");
            oneClock();
            Screens.click(catalog, R.id.editExpiry);
            DatePickerDialog date = (DatePickerDialog) Screens.dialog(catalog);
            // Months are zero-based in DatePickerDialog, so 11 is December and the saved date
            // reads 2030-12-31.
            date.updateDate(2030, 11, 31);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.frames();
            Screens.click(catalog, R.id.editItemStatus);
            Screens.click(catalog.findViewById(R.id.rvSelectionStatus), "Available");
            Screens.click(catalog, R.id.addBtn);
            Screens.text("Product Successfully Added");
            // Adding starts the catalog screen anew, and the tests go on with that one.
            catalog = Screens.follow(catalog);

            Screens.text("Smart Prepaid SIM");
            Screens.click(catalog, R.id.icChevRight);
            Screens.click("Edit");
            Screens.click(catalog, R.id.editItemStatus);
            Screens.click(catalog.findViewById(R.id.rvSelectionStatus), "Defective");
            Screens.click(catalog, R.id.saveBtn);
            Screens.text("Product Successfully Updated");
            catalog = Screens.follow(catalog);
            // The backend holds one product, so index 0 is the one edited; the nine typed digits
            // come back with the +639 prefix.
            ItemCatalog saved = backendCatalog().get(0).getItemCatalog();
            assertEquals("+639181234500", saved.getMin());
            assertEquals("2030-12-31", saved.getExpirationDate());
            assertEquals("Defective", saved.getItem_status());

            Screens.click(catalog, R.id.icChevRight);
            Screens.click("Delete");
            // Deleting is polled for up to 10 seconds until the backend's list is empty.
            TestBackend.idleUntil(() -> backendCatalog().isEmpty(), 10_000);
        }
    }
}
