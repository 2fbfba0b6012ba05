/*
 * Hosts the money wallet history screen, with a toolbar, a search box and two tabs for successful
 * and failed wallet transactions. The toolbar title, the back icon and the system back button all
 * start NavigationActivity as the root of a fresh task and then finish this activity. The search
 * box feeds the activity-scoped LoadTransactionHistoryViewModel, while FailedWalletHistoryFragment
 * gets its own fragment-scoped view model.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.history.transactions.TransactionsFragmentAdapter
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryViewModel
import com.smart.one_ka_partner_app.models.ParentConsentFragment

class MoneyWalletActivity : AppCompatActivity() {

    private lateinit var viewModel: LoadTransactionHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_wallet)
        // Scoped to the activity, so the same instance is kept across configuration changes.
        viewModel = ViewModelProviders.of(this).get(LoadTransactionHistoryViewModel::class.java)

        setToolBar()
        attachActions()
        initializeViewPager()
    }

    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = "Money Wallet History"
        }

        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            // NEW_TASK together with CLEAR_TASK wipes the existing task, so NavigationActivity
            // becomes its only activity and pressing back there does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    private fun attachActions() {
        findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every text change sends the full text, and a null Editable is skipped.
                if (s != null) viewModel.searchTransactions(s.toString())
            }

        })
    }

    private fun initializeViewPager() {
        val pages: MutableList<ParentConsentFragment> = mutableListOf()
        // List order sets tab order, with Success at position 0 and Failed at position 1.
        pages.add(ParentConsentFragment("Success", SuccessWalletHistoryFragment()))
        pages.add(ParentConsentFragment("Failed", FailedWalletHistoryFragment()))

        findViewById<ViewPager>(R.id.viewPager).adapter =
            TransactionsFragmentAdapter(pages, supportFragmentManager)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        // Opens on the Success tab.
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0

    }

    /**
     * Replaces the default back behaviour, which would return to whatever lies below in the stack,
     * with the same clear-task jump to NavigationActivity that the toolbar uses.
     */
    override fun onBackPressed() {
        /** Set Actions on back button press */

        /** Calling back activity */
        val intent = Intent(this, NavigationActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        finish()
    }
}
