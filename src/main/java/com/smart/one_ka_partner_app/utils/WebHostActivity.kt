/*
 * Opens the address in the url extra in a WebView with JavaScript enabled. ExtraSpec reads the
 * extras of the launching intent. Both the back button and the okay button simply finish the
 * activity.
 */
package com.smart.one_ka_partner_app.utils

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.R

import splitties.bundle.BundleSpec
import splitties.bundle.bundle
import splitties.bundle.withExtras

/**
 * Shows a partner's registration page; app names the partner the page belongs to.
 */
class WebHostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.okayBtn).setOnClickListener { finish() }
        // The properties of ExtraSpec are read from this activity's intent extras only while
        // inside this block.
        withExtras(ExtraSpec) {
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    object ExtraSpec : BundleSpec() {
        /**
         * The extra keys come from the property names, url and app.
         */
        var url: String by bundle()
        var app: String by bundle()
    }
}
