/*
 * Shows a CMS content page whose ID and title arrive as intent extras, loading its HTML body from
 * CMSViewModel into a WebView with JavaScript enabled. onCreate runs subscribeUi before setToolbar
 * and setDialogs. subscribeUi reads the extras and requests the body. It then observes isLoading
 * to drive the pull-to-refresh spinner and bodyTopUpConsent to load the markup. A swipe sends the
 * same request again with the stored CONTENT_ID, and the observers already registered handle each
 * new result.
 */
package com.smart.one_ka_partner_app.settings

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel

class AccountManagementDeacPaybillsActivity : AppCompatActivity() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var progressDialog: MaterialDialog

    private var CONTENT_ID: String = ""
    private var CONTENT_TITLE: String = ""
    private var CONTENT_BODY: String = ""

    private lateinit var viewModel: CMSViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management_deac)

        // subscribeUi must run first because it assigns the lateinit swipeRefreshLayout and
        // viewModel that its own observers and refresh listener use.
        subscribeUi()
        setToolbar()
        setDialogs()
    }

    private fun setToolbar() {
        // set toolbar with back button
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@AccountManagementDeacPaybillsActivity.onBackPressed()
            }
        })
    }

    private fun subscribeUi() {
        // A missing extra comes back as null, and toString turns it into the literal text "null",
        // which is then sent as the content ID.
        CONTENT_ID = intent.getStringExtra("AccountManagementActivity.CONTENT_ID").toString()
        CONTENT_TITLE = intent.getStringExtra("AccountManagementActivity.CONTENT_TITLE").toString()

        findViewById<TextView>(R.id.toolbarTitle).text = CONTENT_TITLE
        swipeRefreshLayout = findViewById(R.id.swipeRefresh)

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        viewModel.getTopUpConsents(CONTENT_ID)

        // Null values are ignored; true shows the spinner and false hides it, so the spinner
        // follows the view model's loading state.
        viewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    swipeRefreshLayout.isRefreshing = it
                } else {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })

        viewModel.bodyTopUpConsent.observe(this, Observer {
            if (it != null) {
                // With a null base URL, relative links and image paths in the markup have no page
                // address to resolve against.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.getTopUpConsents(CONTENT_ID)
            }
        })
    }

    /**
     * Builds an indeterminate progress dialog that the user cannot dismiss by tapping outside or
     * pressing back.
     */
    private fun setDialogs() {
        // progress dialog
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
