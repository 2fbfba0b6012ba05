/*
 * Sells a SIM from the dashboard of a signed-in retailer under Robolectric. setUp starts a
 * backend, puts one available SIM numbered MIN into the catalog through ItemCatalogViewModel and
 * opens the sell screen; sell looks that SIM up and confirms the sale. The tests check the path to
 * the suki list with the sold number, the picture shown after Later, and an unknown number offered
 * to the catalog.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.ItemCatalogViewModel;
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryActivity;
import com.smart.one_ka_partner_app.suki_list.SukiListActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sell goods from the dashboard: a SIM in the catalog looked up by its typed number and sold, then the follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class SellGoodsTest {
    /**
     * The SIM's number as stored; the sell screen is typed only the nine digits after +639.
     */
    private static final String MIN = "+639181234500";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    /**
     * Kept past setUp so a test can read the catalog back after the sale.
     */
    private ItemCatalogViewModel catalog;
    /**
     * The sell screen opened in setUp, which every test drives.
     */
    private Activity sell;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
        catalog = new ItemCatalogViewModel(app);
        // Posting is awaited so the item is in the backend before any lookup.
        await(catalog.getSuccessmessageAdd(), () -> catalog.postInventory("11", "", MIN, "", "2030-12-31", "Available"));
        Activity home = Screens.open(new Intent(app, NavigationActivity.class));
        Screens.click(home, R.id.btnGoods);
        sell = Screens.follow(home);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Types the nine digits after the +639 prefix (the scanner's stand-in) and asks for the item. */
    private void lookUp(String number) {
        Screens.type(sell, R.id.editScanSIM, number);
        Screens.click(sell, R.id.nextBtn);
    }

    private void sell() {
        // 181234500 after +639 gives MIN, so the item posted in setUp is found.
        lookUp("181234500");
        Screens.text("Smart Prepaid SIM");
        Screens.click(sell, R.id.confirmBtn);
        Screens.text("Item sold");
    }

    @Test
    public void soldThenTheBuyerGoesToTheSukiList() {
        sell();
        Screens.click("Yes");
        Intent suki = Screens.started(sell);
        assertEquals(SukiListActivity.class.getName(), suki.getComponent().getClassName());
        assertEquals(1002, suki.getIntExtra("SukiListActivity.EXTRA_FRAGMENT_TAG", 0));
        assertEquals(MIN, suki.getStringExtra(SukiListActivity.EXTRA_SELL_GOODS_MIN));
        // The sale also marks the item Sold in the backend.
        assertEquals("Sold", await(catalog.getItemList(), () -> catalog.getInventoryList("1")).getItemProductandBrand().get(0).getItemCatalog().getItem_status());
    }

    @Test
    public void laterShowsTheFollowUpPicture() {
        sell();
        Screens.click("Later");
        ImageView picture = Screens.dialog(sell).findViewById(R.id.imgAds);
        // The picture loads after the dialog shows, so a drawable is polled for up to 10 seconds,
        // then checked to be a bitmap.
        TestBackend.idleUntil(() -> picture.getDrawable() != null, 10_000);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anUnknownNumberIsOfferedToTheCatalog() {
        // No catalog item has this number, so the screen offers to add it and passes the full
        // number with the +639 prefix.
        lookUp("199999999");
        Screens.click("Add Product");
        Intent add = Screens.started(sell);
        assertEquals(SalesInventoryActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("+639199999999", add.getStringExtra(SalesInventoryActivity.EXTRA_SELL_GOODS_DATA));
        assertEquals(2002, add.getIntExtra(SalesInventoryActivity.EXTRA_SELL_GOODS_SCAN_TAG, 0));
    }
}
