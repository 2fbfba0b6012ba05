/*
 * Renders a CMS content page inside a fragment: it takes a content ID from its arguments, asks
 * CMSViewModel for the HTML body and shows it in a WebView with images widened to full width.
 * newInstance packs the ID, and onViewCreated unpacks it and calls subscribeUi. subscribeUi
 * requests the body and observes results for as long as the view exists. Each result passes
 * through webViewSetup for zoom settings and then setWebViewWithImageFit, which rewrites and loads
 * the markup.
 */
package com.smart.one_ka_partner_app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel

class AccountManagementDetailsFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var progressDialog: MaterialDialog

    private lateinit var contentid: String
    private lateinit var viewModel: CMSViewModel

    companion object {
        const val CONTENT_ID = "CONTENT_ID"
        /**
         * Create the fragment through newInstance: without arguments contentid is never assigned,
         * and subscribeUi fails on the uninitialized lateinit.
         */
        fun newInstance(id: String) = AccountManagementDetailsFragment().apply {
            arguments = bundleOf(CONTENT_ID to id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_management_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // newInstance stores the ID as a String, so casting it back to String succeeds.
            contentid = it.getSerializable(CONTENT_ID) as String
        }

        subscribeUi()
    }

    private fun subscribeUi() {

        // The view model is scoped to this fragment, so a new fragment instance gets its own
        // instance rather than sharing one with the host activity.
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        viewModel.getTopUpConsents(contentid)

        // Delivery through viewLifecycleOwner stops once the view is destroyed, so the view!!
        // lookups in webViewSetup run only while a view exists.
        viewModel.bodyTopUpConsent.observe(viewLifecycleOwner, Observer {
            it?.let { webViewSetup(it) }
        })
    }

    private fun webViewSetup(webUrl: String) {
        view!!.findViewById<WebView>(R.id.webView).settings.defaultZoom = WebSettings.ZoomDensity.FAR
        view!!.findViewById<WebView>(R.id.webView).settings.layoutAlgorithm
        view!!.findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        view!!.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        view!!.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        setWebViewWithImageFit(webUrl)
    }

    private fun setWebViewWithImageFit(content: String) {
        val str: StringBuilder = StringBuilder(content)
        var value: Int = 0
        var index: Int = 0

        do {
            value = content.indexOf("src", value + 1 /*search from here*/, false)

            // Positions come from the unmodified content, so each earlier 13-character insertion
            // adds 13 to later ones. Matches at 5 and 18 are inserted at 5 and 31.
            if (value != -1) str.insert(index * 13 + value, "width=\"100%\" ")

            index++

        } while (value != -1)

        view!!.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, str.toString(), "text/html", "UTF-8", null)

    }
}
