/*
 * Sets up the inbox pager with three fragments through TransactionsFragmentAdapter, links it to
 * the TabLayout and picks the start tab from the intent. Back replaces the task with
 * NavigationActivity.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.history.transactions.TransactionsFragmentAdapter
import com.smart.one_ka_partner_app.models.ParentConsentFragment

/**
 * Notification inbox: All, Promos and Advisory tabs. The tab fragments share this activity's
 * NotificationViewModel; "NotificationActivity.EXTRA_ANNOUNCEMENT_TAB" ("promos"/"advisory") picks
 * the tab to open on.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        findViewById<TextView>(R.id.toolbarTitle).text = "Notification Inbox"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The order of this list fixes positions 0, 1 and 2, which the tab extra below relies on.
        viewPager.adapter = TransactionsFragmentAdapter(arrayListOf(
            ParentConsentFragment("All", NotificationFragment()),
            ParentConsentFragment("Promos", NotificationPromoFragment()),
            ParentConsentFragment("Advisory", NotificationAdvisoryFragment())
        ), supportFragmentManager)
        // The tab labels come from the adapter's getPageTitle, so the adapter has to be set first.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // With three pages, a limit of 3 keeps every fragment created while the user switches
        // tabs.
        viewPager.offscreenPageLimit = 3
        // Example: "promos" opens position 1, and a missing or unknown value opens All at 0.
        viewPager.currentItem = when (intent.getStringExtra("NotificationActivity.EXTRA_ANNOUNCEMENT_TAB")) {
            "promos" -> 1
            "advisory" -> 2
            else -> 0
        }
    }

    /**
     * NavigationActivity finished itself when it opened this screen, so back starts it again.
     */
    override fun onBackPressed() {
        // NEW_TASK together with CLEAR_TASK drops this screen and the rest of the task, so back
        // from NavigationActivity does not return here.
        startActivity(Intent(this, NavigationActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ))
        finish()
    }
}
