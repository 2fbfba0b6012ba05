/*
 * Hosts the wallet-funding flow: on first creation it puts a FundCategoriesFragment into
 * container_fund_wallet, then sets up the toolbar so that both the title text and the back image
 * call onBackPressed.
 */
package com.smart.one_ka_partner_app.eload.wallet

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.eload.wallet.category.FundCategoriesFragment

class FundWalletBaseActivity : ChildActivity() {
    val TAG = FundWalletBaseActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_wallet_base)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment already in the container, so the restored one is kept instead of being swapped
        // for a new instance.
        if (savedInstanceState == null) initializeFragment()
        setToolBar()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG,"ONRESUME ")
    }
    fun initializeFragment(){
        supportFragmentManager.beginTransaction().replace(R.id.container_fund_wallet,FundCategoriesFragment()).commit()
    }
    fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbarTitle).text = "Wallet Funding"

        // Tapping the title acts like the back button. It pops a funding fragment off the back
        // stack if one was added, and otherwise finishes the activity.
        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }
}
