/*
 * Builds a screen with two main tabs, e-load and pay bills. Each has its own ViewPager of Daily,
 * Monthly and Yearly fragments and its own Spinner for picking the same period. Selecting a main
 * tab switches which pager and spinner are visible, and picking a spinner entry moves the visible
 * pager to the matching page. Pager pages and spinner entries share the order daily, monthly,
 * yearly, so positions 0 to 2 line up across both. Leaving the screen restarts NavigationActivity
 * as a fresh task instead of returning to the previous screen.
 */
package com.smart.one_ka_partner_app.history.sales

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.history.transactions.TransactionsFragmentAdapter
import com.smart.one_ka_partner_app.models.ParentConsentFragment

class SalesProfitActivity : ChildActivity() {
    /**
     * Holds the label of the spinner entry chosen last, from either spinner, because both
     * listeners overwrite it.
     */
    private var filterBentaKitaStatus = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benta_kita)
        setToolBar()
        initMainViewPager()
        initializeEloadViewPager()
        initializePayBillsViewPager()
        // initFilters runs last so that the spinners' initial selection acts on pagers that
        // already have their adapters.
        initFilters()
    }

    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = "Benta at Kita"
        // Tapping the title or the back icon runs the overridden onBackPressed, which goes to
        // NavigationActivity.
        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.toolbarExport).setOnClickListener {
            Toast.makeText(this,
                "Not Available",
            Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * A page's index equals its position in items: 0 is daily, 1 monthly and 2 yearly. The
     * statusFilter listener depends on this order.
     */
    private fun initializeEloadViewPager() {
        val items = ArrayList<ParentConsentFragment>()

        items.add(ParentConsentFragment(
            "Daily", SalesProfitFragment.newInstance("daily")))
        items.add(ParentConsentFragment(
            "Monthly", SalesProfitFragment.newInstance("monthly")))
        items.add(ParentConsentFragment(
            "Yearly", SalesProfitFragment.newInstance("yearly")))

        findViewById<ViewPager>(R.id.viewPagerEload).adapter =
            TransactionsFragmentAdapter(
                items, supportFragmentManager)
        // Linking tabLayout to the e-load pager keeps tab taps and swipes in step with each other.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPagerEload))

        // Page 0 and tab 0 are set explicitly so the e-load section starts on Daily.
        findViewById<ViewPager>(R.id.viewPagerEload).currentItem = 0
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
    }

    /**
     * Built the same way as the e-load pager but with PayBillsProfitFragment pages, linked to
     * tabLayoutPayBills and driven by statusPayBillsFilter. The index order must stay daily,
     * monthly, yearly.
     */
    private fun initializePayBillsViewPager() {
        val items = ArrayList<ParentConsentFragment>()

        items.add(ParentConsentFragment(
            "Daily", PayBillsProfitFragment.newInstance("daily")))
        items.add(ParentConsentFragment(
            "Monthly", PayBillsProfitFragment.newInstance("monthly")))
        items.add(ParentConsentFragment(
            "Yearly", PayBillsProfitFragment.newInstance("yearly")))

        findViewById<ViewPager>(R.id.viewPagerPayBills).adapter =
            TransactionsFragmentAdapter(
                items, supportFragmentManager)
        findViewById<TabLayout>(R.id.tabLayoutPayBills).setupWithViewPager(findViewById(R.id.viewPagerPayBills))

        findViewById<ViewPager>(R.id.viewPagerPayBills).currentItem = 0
        findViewById<TabLayout>(R.id.tabLayoutPayBills).getTabAt(0)?.select()
    }

    private fun initMainViewPager(){

        findViewById<TabLayout>(R.id.tabLayoutMain).apply{
            addTab(findViewById<TabLayout>(R.id.tabLayoutMain).newTab().setText(
                "E-load"
            ))
            addTab(findViewById<TabLayout>(R.id.tabLayoutMain).newTab().setText(
                "Pay bills"))
        }
        // The tabs are added before this listener is attached, so the automatic selection of the
        // first added tab never runs onTabSelected. Until the user picks a tab, the starting
        // visibility of the pagers and spinners comes from the layout.
        findViewById<TabLayout>(R.id.tabLayoutMain).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Visibility follows selectedTabPosition rather than the tab argument.
                    // Position 0 shows the e-load pair, position 1 shows the pay-bills pair, and
                    // the hidden pair is set to GONE so it takes no space.
                    if (findViewById<TabLayout>(R.id.tabLayoutMain).selectedTabPosition == 0) {
                        findViewById<ViewPager>(R.id.viewPagerEload).visibility = View.VISIBLE
                        findViewById<ViewPager>(R.id.viewPagerPayBills).visibility = View.GONE
                        findViewById<Spinner>(R.id.statusFilter).visibility = View.VISIBLE
                        findViewById<Spinner>(R.id.statusPayBillsFilter).visibility = View.GONE
                    }
                    if (findViewById<TabLayout>(R.id.tabLayoutMain).selectedTabPosition == 1) {
                        findViewById<ViewPager>(R.id.viewPagerEload).visibility = View.GONE
                        findViewById<ViewPager>(R.id.viewPagerPayBills).visibility = View.VISIBLE
                        findViewById<Spinner>(R.id.statusFilter).visibility = View.GONE
                        findViewById<Spinner>(R.id.statusPayBillsFilter).visibility = View.VISIBLE
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    private fun initFilters(){
        setupStatusSpinnerAdapter()
        // Both spinners start on Daily, which matches each pager's first page.
        findViewById<Spinner>(R.id.statusFilter).setSelection(0)
        findViewById<Spinner>(R.id.statusPayBillsFilter).setSelection(0)
    }

    /**
     * The order here matches the pager pages, so spinner position n selects page n. For example,
     * Monthly is position 1 and moves its pager to page 1.
     */
    private fun getStatusList(): MutableList<String> {
        val arrayList = ArrayList<String>()
        arrayList.add("Daily")
        arrayList.add("Monthly")
        arrayList.add("Yearly")

        return arrayList
    }

    private fun setupStatusSpinnerAdapter() {
        // Both spinners share this one adapter instance, so any change to its list shows in both.
        val adapter = ArrayAdapter(
            this, R.layout.item_location_spin,
            getStatusList()
        )
        adapter.setDropDownViewResource(R.layout.item_location_spin)
        findViewById<Spinner>(R.id.statusFilter).adapter = adapter
        findViewById<Spinner>(R.id.statusFilter).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Example: choosing Yearly stores "Yearly" here and, because its position is 2,
                // sets viewPagerEload to page 2. Any position outside 0 to 2 leaves the page
                // unchanged.
                this@SalesProfitActivity.filterBentaKitaStatus =
                    findViewById<Spinner>(R.id.statusFilter).selectedItem.toString()
                findViewById<Spinner>(R.id.statusFilter).selectedItemPosition
                if (findViewById<Spinner>(R.id.statusFilter).selectedItemPosition == 0) {
                    findViewById<ViewPager>(R.id.viewPagerEload).currentItem = 0
                }
                if (findViewById<Spinner>(R.id.statusFilter).selectedItemPosition == 1) {
                    findViewById<ViewPager>(R.id.viewPagerEload).currentItem = 1
                }
                if (findViewById<Spinner>(R.id.statusFilter).selectedItemPosition == 2) {
                    findViewById<ViewPager>(R.id.viewPagerEload).currentItem = 2
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        findViewById<Spinner>(R.id.statusPayBillsFilter).adapter = adapter
        findViewById<Spinner>(R.id.statusPayBillsFilter).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Mirrors the e-load listener but drives viewPagerPayBills. It also writes
            // filterBentaKitaStatus, so that field reflects whichever spinner changed last.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                this@SalesProfitActivity.filterBentaKitaStatus =
                    findViewById<Spinner>(R.id.statusPayBillsFilter).selectedItem.toString()
                findViewById<Spinner>(R.id.statusPayBillsFilter).selectedItemPosition
                if (findViewById<Spinner>(R.id.statusPayBillsFilter).selectedItemPosition == 0) {
                    findViewById<ViewPager>(R.id.viewPagerPayBills).currentItem = 0
                }
                if (findViewById<Spinner>(R.id.statusPayBillsFilter).selectedItemPosition == 1) {
                    findViewById<ViewPager>(R.id.viewPagerPayBills).currentItem = 1
                }
                if (findViewById<Spinner>(R.id.statusPayBillsFilter).selectedItemPosition == 2) {
                    findViewById<ViewPager>(R.id.viewPagerPayBills).currentItem = 2
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * CLEAR_TASK combined with NEW_TASK clears the current task and makes NavigationActivity the
     * root of a new one. This activity then finishes, so back never returns here.
     */
    override fun onBackPressed() {
        val intent = Intent(
            this,
            NavigationActivity::class.java
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        finish()
    }


}
