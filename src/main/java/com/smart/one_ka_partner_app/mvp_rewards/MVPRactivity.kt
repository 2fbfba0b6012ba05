/*
 * Opens the rewards web page in a WebView. The URL comes from the intent extras, and the bearer
 * token, login token and name parts it receives there are sent as request headers on the first
 * load. Back navigation restarts NavigationActivity in a fresh task.
 */
package com.smart.one_ka_partner_app.mvp_rewards

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

import java.util.HashMap

class MVPRactivity : AppCompatActivity() {

    private lateinit var StrBearerToken: String
    private lateinit var StrLoginToken: String
    private lateinit var StrFname: String
    private lateinit var StrMname: String
    private lateinit var StrLname: String
    private lateinit var StrURL: String
    private var viewModel: MVPRViewModel? = null
    private var shaResultString: String? = null
    private var keyPassStringResult: String? = null
    private var mvprAccessToken: String? = null
    private var isEnabled: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mvpr_activity)

        // toString on a missing extra yields the text "null", so each lateinit field always gets a
        // value.
        StrBearerToken = intent.getStringExtra("DashboardFragment.BEARER_TOKEN").toString()
        StrLoginToken = intent.getStringExtra("DashboardFragment.LOGIN_TOKEN").toString()
        StrFname = intent.getStringExtra("DashboardFragment.FIRST_NAME").toString()
        StrMname = intent.getStringExtra("DashboardFragment.MIDDLE_NAME").toString()
        StrLname = intent.getStringExtra("DashboardFragment.LAST_NAME").toString()
        StrURL = intent.getStringExtra("DashboardFragment.MVPR_URL").toString()

        val webVIew = findViewById<WebView>(R.id.webView)
        // JavaScript and DOM storage are turned on for the loaded page. A plain WebViewClient
        // keeps link navigation inside this WebView instead of handing it to a browser.
        webVIew.settings.javaScriptEnabled = true
        webVIew.settings.domStorageEnabled = true
        webVIew.settings.useWideViewPort = true
        webVIew.settings.loadWithOverviewMode = true
        webVIew.webViewClient = WebViewClient()

        // loadUrl sends these headers only with this first request; pages opened afterwards do not
        // get them from here.
        val header: MutableMap<String, String> = HashMap()
        header["Authorization"] = "Bearer $StrBearerToken"
        header["login-token"] = StrLoginToken
        header["firstname"] = StrFname
        header["lastname"] = StrLname
        header["middlename"] = StrMname

        webVIew.loadUrl(StrURL, header)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, NavigationActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so
        // NavigationActivity becomes its only entry.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }



}
