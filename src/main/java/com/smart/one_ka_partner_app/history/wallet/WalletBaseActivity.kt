/*
 * Shows a wallet transaction history screen with a two-tab bar ("Success" and "Failed") that swaps
 * the matching list fragment into container_fund_wallet. onCreate places the success list first,
 * then sets up the toolbar, then builds the tabs. The tab bar is also kept in the process-wide
 * WalletTab holder, which onDestroy clears. Back either pops the fragment back stack and shows the
 * tab bar again, or, when the stack is empty, restarts NavigationActivity in a fresh task.
 */
package com.smart.one_ka_partner_app.history.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.history.wallet.list.WalletTransactionHistoryFailedFragment
import com.smart.one_ka_partner_app.history.wallet.list.WalletTransactionHistoryFragment

class WalletBaseActivity : ChildActivity() {

    var viewPager: ViewPager? = null

    /**
     * The success list is placed here rather than by the tab listener, because that listener is
     * attached only after both tabs are added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_wallet_base)

        initializeFragment()
        setToolBar()
        initializeViewPager()
    }

    fun initializeFragment(){
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_fund_wallet, WalletTransactionHistoryFragment())
                .commit()
    }

    fun setToolBar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbarTitle).text = "Transaction History"
        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }

    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // An empty back stack means no pushed fragment is left to pop, so back leaves this screen.
        if(fm.backStackEntryCount == 0){
            super.onBackPressed()
            val i = Intent(this, NavigationActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
            // NavigationActivity becomes the only one left.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
            finish()

        }else{
            fm.popBackStack()
            // Pushed fragments may have hidden the tab bar, so it is made visible again after each
            // pop.
            findViewById<TabLayout>(R.id.tabLayout)!!.visibility = View.VISIBLE
        }
    }

    /**
     * A single static slot, so it holds only the tab bar of the most recently created
     * WalletBaseActivity.
     */
    object WalletTab {
        var tabLayout: TabLayout? = null
    }

    override fun onDestroy() {
        // The identity check stops an older instance being destroyed from clearing a newer
        // instance's tab bar.
        if (WalletTab.tabLayout === findViewById<TabLayout>(R.id.tabLayout)) {
            WalletTab.tabLayout = null
        }
        super.onDestroy()
    }

    private fun initializeViewPager() {
        WalletTab.tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.pager)


        // Tab position 0 is "Success" and position 1 is "Failed", which the listener's position
        // checks rely on.
        WalletTab.tabLayout!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("Success"))
        WalletTab.tabLayout!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("Failed"))


        WalletTab.tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {


                // Each selection builds a new fragment and replaces the container without a back
                // stack entry, so switching tabs adds nothing for back to pop.
                if(WalletTab.tabLayout!!.selectedTabPosition == 0){
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.container_fund_wallet, WalletTransactionHistoryFragment())
                            .commit()
                }

                if (WalletTab.tabLayout!!.selectedTabPosition == 1) {

                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.container_fund_wallet, WalletTransactionHistoryFailedFragment())
                            .commit()
                }



            }

            // Reselecting the current tab does nothing, so the shown list is not reloaded.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

        })

    }

}
