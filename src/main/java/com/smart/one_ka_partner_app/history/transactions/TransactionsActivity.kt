/*
 * Shows transaction history as three tabs, All, Paid and Unpaid, each backed by its own
 * load-history fragment inside a ViewPager linked to a TabLayout. onCreate sets the layout before
 * building the pager and toolbar, because both reach their views through the synthetic layout
 * properties. Every back route (system back, the toolbar title and the back icon) goes through
 * onBackPressed. That method restarts NavigationActivity in a fresh task instead of returning to
 * the previous screen.
 */
package com.smart.one_ka_partner_app.history.transactions

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryFragment
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryPaidFragment
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryUnPaidFragment
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryViewModel
import com.smart.one_ka_partner_app.models.ParentConsentFragment

import kotlinx.android.synthetic.main.activity_transactions.*

import java.util.ArrayList

class TransactionsActivity : ChildActivity() {

    private lateinit var viewModel: LoadTransactionHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transactions)
        initializeViewPager()
        setToolBar()
    }

    private  fun initializeViewPager(){
        viewPager.visibility = View.VISIBLE

        // The order of additions is the page order: index 0 is All, 1 is Paid and 2 is Unpaid, and
        // each ParentConsentFragment pairs a tab title with its fragment.
        val parentConsentFragmentList = ArrayList<ParentConsentFragment>()

        parentConsentFragmentList.add(
            ParentConsentFragment(
                "All",
                LoadTransactionHistoryFragment()
            )
        )
        parentConsentFragmentList.add(
            ParentConsentFragment(
                "Paid",
                LoadTransactionHistoryPaidFragment()
            )
        )
        parentConsentFragmentList.add(
            ParentConsentFragment(
                "Unpaid",
                LoadTransactionHistoryUnPaidFragment()
            )
        )

        viewPager.adapter = TransactionsFragmentAdapter(parentConsentFragmentList,supportFragmentManager)
        // setupWithViewPager takes the tab labels from the pager adapter, so the adapter must be
        // set first.
        tabLayout.setupWithViewPager(viewPager)
        // A limit of 3 covers all three pages, so each page stays alive once created and switching
        // tabs does not rebuild it.
        viewPager.offscreenPageLimit = 3
        viewPager.currentItem = 0
    }

    private fun setToolBar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle.text = "Transaction History"

        toolbarTitle.setOnClickListener { onBackPressed() }
        toolbarBack.setOnClickListener { onBackPressed() }

        // The export action only shows a toast and exports nothing.
        toolbarExport.setOnClickListener {
            val toast = Toast.makeText(this, "Not Available", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK discards every activity in the current task, so this
        // screen and anything below it are replaced by a single NavigationActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()
    }

}
