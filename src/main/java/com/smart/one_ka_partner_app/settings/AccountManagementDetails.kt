/*
 * Displays a CMS content page fetched by ID through CMSViewModel, widening embedded images to the
 * screen before loading the HTML into a WebView. The ID and title come from intent extras, and
 * contentStatus decides whether the body is observed and shown or the WebView is hidden. Each body
 * goes through webViewSetup, which sets the zoom and viewport options. It then goes to
 * setWebViewWithImageFit, which rewrites the string and loads it. Both the toolbar back button and
 * system back start AccountManagementActivity and finish this screen.
 */
package com.smart.one_ka_partner_app.settings

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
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

import org.jetbrains.anko.startActivity

class AccountManagementDetails : AppCompatActivity() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var progressDialog: MaterialDialog

    private var CONTENT_ID: String = ""
    private var CONTENT_TITLE: String = ""
    private var CONTENT_BODY: String = ""

    internal lateinit var viewModel: CMSViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management_details)
        subscribeUi()
        setToolbar()

    }

    private fun setToolbar() {
        // set toolbar with back button
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back starts AccountManagementActivity and closes this screen, the same as
                // onBackPressed below.
                startActivity<AccountManagementActivity>()
                finish()
            }
        })
    }

    private fun subscribeUi() {
        // A missing extra becomes the literal text "null" through toString and is sent as the ID.
        CONTENT_ID = intent.getStringExtra("AccountManagementActivity.CONTENT_ID").toString()
        CONTENT_TITLE = intent.getStringExtra("AccountManagementActivity.CONTENT_TITLE").toString()

        findViewById<TextView>(R.id.toolbarTitle).text = CONTENT_TITLE

        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        viewModel.getTopUpConsents(CONTENT_ID)

        // A true status subscribes to the body and renders each non-null value; false hides the
        // WebView, so no blank page area remains.
        viewModel.contentStatus.observe(this, Observer {
            if(it) {
                viewModel.bodyTopUpConsent.observe(this, Observer {
                    it?.let { webViewSetup(it) }
                })
            } else {
                findViewById<WebView>(R.id.webView).visibility = View.GONE
            }
        })
    }

    internal fun webViewSetup(webUrl: String) {
        findViewById<WebView>(R.id.webView).settings.defaultZoom = WebSettings.ZoomDensity.FAR
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        // Wide viewport plus overview mode lay the page out at its full width and then scale it
        // down to fit the screen, with pinch zoom enabled above.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        setWebViewWithImageFit(webUrl)
    }

    private fun setWebViewWithImageFit(content: String) {
        val str: StringBuilder = StringBuilder(content)
        var value: Int = 0
        var index: Int = 0

        // Searches the unmodified content for each case-sensitive "src", including any that appear
        // in plain text, and inserts the width attribute just before it in the copy.
        do {
            value = content.indexOf("src", value + 1 /*search from here*/, false)

            // The inserted text is 13 characters, so every earlier insertion shifts later
            // positions by 13. For <img src="a"><img src="b">, the first match at 5 goes in at 5,
            // and the second match at 18 goes in at 1*13+18 = 31.
            if (value != -1) str.insert(index * 13 + value, "width=\"100%\" ")

            index++

        } while (value != -1)

        findViewById<View>(R.id.webView).let { (it as WebView).loadDataWithBaseURL(null, str.toString(), "text/html", "UTF-8", null) }
    }

    /**
     * finish removes this screen from the stack, so leaving AccountManagementActivity later does
     * not return here.
     */
    override fun onBackPressed() {
        startActivity<AccountManagementActivity>()
        finish()
    }
}
