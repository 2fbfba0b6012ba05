/*
 * Shows an FAQ screen whose body is HTML fetched through CMSViewModel and rendered in a WebView,
 * plus four rows that each open FAQDetailsActivity for one category. onCreate sets up the toolbar,
 * the row clicks and the view-model subscription in that order. The body arrives later through
 * bodyTopUpConsent, and each non-null value is rewritten so every "src" gets a full-width
 * attribute before loading. Back, from the toolbar or the system, restarts NavigationActivity as
 * the root of a fresh task.
 */
package com.smart.one_ka_partner_app.support

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel

import kotlinx.android.synthetic.main.activity_faq.*

import org.jetbrains.anko.startActivity

class FAQActivity : AppCompatActivity() {

    private lateinit var viewModel: CMSViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setToolbar()
        attachAction()
        subscribeUi()
    }

    private fun attachAction() {
        rlGeneralFAQ.setOnClickListener {
            // Each row opens the details screen with its FAQ category under FLAG_FAQ_DETAILS.
            startActivity<FAQDetailsActivity>(FAQDetailsActivity.FLAG_FAQ_DETAILS to FAQDetailsActivity.FAQ_GENERAL)
        }

        rlPaymayaFAQ.setOnClickListener {
            startActivity<FAQDetailsActivity>(FAQDetailsActivity.FLAG_FAQ_DETAILS to FAQDetailsActivity.FAQ_PAYMAYA)
        }

        rlRewardsFAQ.setOnClickListener {
            startActivity<FAQDetailsActivity>(FAQDetailsActivity.FLAG_FAQ_DETAILS to FAQDetailsActivity.FAQ_REWARDS)
        }

        rlPaybillsFAQ.setOnClickListener {
            startActivity<FAQDetailsActivity>(FAQDetailsActivity.FLAG_FAQ_DETAILS to FAQDetailsActivity.FAQ_PAYBILLS)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setToolbar() {
        toolbarTitle.text = "FAQs"
        toolbarBack.setOnClickListener { onBackPressed() }
    }

    private fun subscribeUi() {
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        // Starts the fetch for the content identified by this fixed key; the result arrives later
        // through bodyTopUpConsent, observed next.
        viewModel.getTopUpConsents("b778bd71-2512-48fe-907e-3dbc0fc3a537")
        viewModel.bodyTopUpConsent.observe(this, Observer {
            // Null emissions are ignored, so the WebView keeps whatever it last loaded.
            if (it != null) {
                webViewSetup(it)
            }
        })
    }

    private fun webViewSetup(webUrl: String) {
        webView.settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
        webView.settings.layoutAlgorithm
        // A wide viewport with overview mode opens the page zoomed out to fit the screen width,
        // and built-in zoom lets the user enlarge it.
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        setWebViewWithImageFit(webUrl)
    }

    private fun setWebViewWithImageFit(content: String) {
        var contentNew: StringBuilder = StringBuilder(content)
        var lastPosition = 0
        var indexInserted = 0
        // indexInserted counts earlier insertions of 13 characters each, turning an index in
        // content into one in contentNew. For <img src="a"><img src="b"> the hits are at 5 and 18,
        // so the second insert lands at 18 + 13 = 31.
        while (lastPosition != -1) {
            // The search matches case exactly and starts one past the last hit, so the first pass
            // starts at index 1 and each match is found once.
            lastPosition = content.indexOf("src", lastPosition + 1,false)
            if(lastPosition != -1){
                //inserting 'width="100%"' at runtime , so that all images in our body will have this width and will be scale accordingly
                contentNew.insert(lastPosition+indexInserted*13, "width=\"100%\" ")
            }
            indexInserted++
        }
        val mime = "text/html";
        val encoding = "UTF-8";
        webView.loadDataWithBaseURL(null, contentNew.toString(), mime, encoding, null)
    }

    override fun onBackPressed() {
        val intentDashboard = Intent(this@FAQActivity, NavigationActivity::class.java)
        // NEW_TASK with CLEAR_TASK discards every activity in the task, so the dashboard becomes
        // the only screen and back never returns to earlier ones.
        intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentDashboard)
        finish()
        finish()
    }
}
