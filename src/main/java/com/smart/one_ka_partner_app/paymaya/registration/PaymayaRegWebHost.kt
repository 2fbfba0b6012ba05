/*
 * Hosts a WebView for the registration flow that loads a URL and shows a header title, both read
 * from the starting Intent's string extras under the two companion keys. The back button only
 * finishes the activity.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.smart.one_ka_partner_app.R

class PaymayaRegWebHost : AppCompatActivity() {


    companion object {
        /**
         * Callers must put the URL and title extras under these exact keys, since onCreate reads
         * them back with the same constants.
         */
        const val WEB_URL = "PaymayaEmailVerActivity.EMAIL"
        const val WEB_TITLE = "PaymayaEmailVerActivity.VERIFICATIONID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_reg_web_host)

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Match the status bar color to the action bar
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

        val url: String? = intent.getStringExtra(WEB_URL)
        val title: String? = intent.getStringExtra(WEB_TITLE)

        // With no URL extra nothing is loaded and the WebView stays blank, while the title and
        // back button are still set up.
        url?.let {
            findViewById<WebView>(R.id.webView).loadUrl(it)
        }

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<TextView>(R.id.headerTitle).text = title

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

    }
}
