/*
 * Shows a help page. It asks CMSViewModel for one fixed content item by id and waits for the HTML
 * body it publishes. It then adds a full width to the image tags in that HTML and renders it in a
 * zoomable WebView. Control runs from onCreate to subscribeUi, then to the observer, webViewSetup
 * and setWebViewWithImageFit. Leaving the screen restarts NavigationActivity as a fresh task.
 */
package com.smart.one_ka_partner_app.support

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import android.content.Intent

class TutorialActivity : AppCompatActivity(){

    private lateinit var viewModel: CMSViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        this.setToolbar()
        this.subscribeUi()
    }

    private fun setToolbar(){
        this.findViewById<TextView>(R.id.toolbarTitle).text = "Tutorial"
        this.findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
               onBackPressed()
            }
        })
    }

    /**
     * The request goes out before the observer is attached, but LiveData hands its latest value to
     * a newly attached observer once the activity is started, so a body set in between is not
     * lost.
     */
    private fun subscribeUi(){
        this.viewModel =
            ViewModelProviders.of(this)
                .get(CMSViewModel::class.java)

        val contentId = "2d8b1960-29e0-404d-a2b6-c826fe167d77"
        viewModel.getTopUpConsents(contentId)

        viewModel.bodyTopUpConsent.observe(this, object :
            Observer<String> {
            override fun onChanged(body: String?) {
                // A null body is ignored and the page stays blank; each non-null value reloads the
                // WebView.
                body?.let {
                    webViewSetup(it)
                }
            }
        })
    }

    private fun webViewSetup(webUrl: String) {
        // FAR default zoom, a wide viewport and overview mode together open the page zoomed out to
        // its full width, and the built-in controls let the user zoom back in.
        this.findViewById<WebView>(R.id.webView).apply {
            with(settings) {
                defaultZoom = WebSettings.ZoomDensity.FAR
                layoutAlgorithm
                setBuiltInZoomControls(true)
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }


        this.setWebViewWithImageFit(webUrl)
    }

    private fun setWebViewWithImageFit(content: String) {
        var index: Int = 0
        var count: Int = 0
        var builder: StringBuilder = StringBuilder(content)
        // Insert a full width before every "src"; each earlier insertion shifts later positions by 13 characters
        while (index != -1) {
            // Example: for <img src="a"><img src="b"> the matches are at 5 and 18 in content, so
            // the second insert lands at 18 + 13 = 31 in builder, giving <img width="100%"
            // src="a"><img width="100%" src="b">. Matching is case-sensitive and scans content,
            // never builder.
            index = content.indexOf("src", index + 1, false)
            if (index != -1) {
                builder.insert(index + 13 * count, "width=\"100%\" ")
                count++
            }
        }

        // The string is passed as inline HTML in UTF-8 with a null base URL, so relative paths in
        // it have no site to resolve against.
        this.findViewById<WebView>(R.id.webView)
            .loadDataWithBaseURL(
                null,
                builder.toString(),
                "text/html",
                "UTF-8",
                null
            )

    }

    /**
     * Clearing the task leaves NavigationActivity as the only screen, so Back never returns here
     * or to the screen that opened this one.
     */
    override fun onBackPressed() {
        val i = Intent(this, NavigationActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
        finish()
    }
}
