/*
 * Displays a web page in a WebView under a header title, configured entirely by intent extras.
 * Callers start it through the companion's activity spec, which fills ExtrasSpec on the intent.
 * setupWebView reads destinationUrl, isJavascriptEnabled and title back from that intent inside
 * withExtras. The back and okay controls both just finish the activity.
 */
package com.smart.one_ka_partner_app.common

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.smart.one_ka_partner_app.R
import splitties.bundle.BundleSpec
import splitties.bundle.bundle
import splitties.bundle.bundleOrElse
import splitties.bundle.withExtras
import splitties.intents.ActivityIntentSpec
import splitties.intents.activitySpec

class WebViewActivity : AppCompatActivity() {

    /**
     * Gives callers a typed way to build the launching intent and set the ExtrasSpec fields on it.
     */
    companion object : ActivityIntentSpec<WebViewActivity, ExtrasSpec> by activitySpec(ExtrasSpec)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setup()
    }

    private fun setup() {
        attachActions()
        setupWebView()
    }

    private fun attachActions() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.okayBtn).setOnClickListener {
            finish()
        }
    }

    private fun setupWebView() {
        withExtras(ExtrasSpec) {
            findViewById<WebView>(R.id.webView).loadUrl(destinationUrl)
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = isJavascriptEnabled
            findViewById<TextView>(R.id.headerTitle).text = title
        }
    }

    object ExtrasSpec : BundleSpec() {
        var destinationUrl: String by bundle()
        /**
         * Only this extra has a default, false. destinationUrl and title have none, so the
         * launching intent must carry them.
         */
        var isJavascriptEnabled: Boolean by bundleOrElse { false }
        var title: String by bundle()
    }
}
