/*
 * Shows the pay-bills enrollment terms screen. It loads consent HTML into a web view, highlights
 * part of the agreement checkbox label, and lets the user submit enrollment only while that box is
 * checked. onCreate builds two view models and requests the consent content, then init wires the
 * toolbar, click handlers and LiveData observers. Pressing Next calls register on
 * BcRegisterViewModel, and a true isSuccess result opens a non-cancelable dialog whose two buttons
 * both restart NavigationActivity in a cleared task. Error messages from either view model appear
 * as short toasts.
 */
package com.smart.one_ka_partner_app.pay_bills.Enrollment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel
import com.smart.one_ka_partner_app.dashboard.CMSViewModel

class PaybillsEnrollmentTermsAndCondition : AppCompatActivity() {

    private val TAG = PaybillsEnrollmentTermsAndCondition::class.java.simpleName
    lateinit var viewModel: BcRegisterViewModel
    lateinit var dialog: MaterialDialog
    private lateinit var consentViewModel: CMSViewModel

    public lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paybills_enrollment_terms_and_condition)

        // Obtain a new or prior instance of BcRegisterViewModel
        viewModel = ViewModelProviders.of(this)[BcRegisterViewModel::class.java]

        consentViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        // A fixed token string is sent with the consent request, and the HTML arrives later
        // through bodyTopUpConsent, which is observed in subscribeUi.
        var Xtoken = "d667babd-0d0e-4e2d-bac4-e5e98b0bf5ff"
        consentViewModel.getTopUpConsents(Xtoken)

        val checkBox = this.findViewById<CheckBox>(R.id.checkAgree)
        val textView = checkBox.text.toString()

        val spannable = SpannableStringBuilder(textView)
        var Orange = Color.parseColor("#f47c31")

        // The span bounds are character offsets into the checkbox label, so the label must be at
        // least 120 characters long or setSpan throws. With these values, characters 75 through
        // 119 turn orange because the end offset is exclusive.
        var fromindex = 75
        var toindex = 120

        val colorspan = ForegroundColorSpan(Orange)
        spannable.setSpan(colorspan, fromindex, toindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkBox.text = spannable

        init()
    }

    private fun init() {
        setToolbar()
        setEvents()
        // subscribeUi runs before firebaseAnalytics is assigned. This works because LiveData
        // delivers values only once the activity is started, which happens after onCreate has
        // returned.
        subscribeUi()


        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
    }

    private fun setToolbar() {
        this.findViewById<TextView>(R.id.toolbarTitle).text = "Pay Bills Enrollment"
        this.findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun subscribeUi() {
        // Runs on every isSuccess change and logs the event for both outcomes, but only a true
        // value opens the activation dialog.
        viewModel.isSuccess.observe(this, Observer {

            firebaseAnalytics.logEvent("paymaya_termsandcondition") {
                // Reads the current LiveData value, which is the same value passed to the observer
                // as it.
                param("isSucess", viewModel.isSuccess.value.toString())
            }

            if (it) {
                // cancelable(false) keeps the dialog up until the user taps the close icon or OK,
                // and both of those leave this screen.
                dialog = MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_paybills_activated, false)
                    .cancelable(false)
                    .build()

                dialog.findViewById<ImageView>(R.id.x).setOnClickListener {
                    dialog.dismiss()
                    startActivity(Intent(baseContext, NavigationActivity::class.java).apply {
                        // CLEAR_TASK only takes effect together with NEW_TASK. The pair makes
                        // NavigationActivity the only activity in a new task, and finish then
                        // closes this one.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    finish()

                }

                dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
                    dialog.dismiss()
                    startActivity(Intent(baseContext, NavigationActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    finish()

                }

                dialog.show()
            }

        })

        viewModel.message.observe(this, Observer {
            Log.d(TAG, "MESSAGE $it")
        })

        viewModel.errMessage.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // Null bodies are ignored. Non-null HTML is rendered with a null base URL, at reduced text
        // zoom and with JavaScript enabled.
        consentViewModel.bodyTopUpConsent.observe(this, Observer {


            if (it != null)
            {

                this.findViewById<WebView>(R.id.webView).settings.useWideViewPort= true
                this.findViewById<WebView>(R.id.webView).settings.setTextZoom(70)
                this.findViewById<WebView>(R.id.webView).settings.layoutAlgorithm
                this.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode= true
                this.findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = true
                this.findViewById<WebView>(R.id.webView).settings.setDefaultFontSize(70)
                this.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                this.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, it, "text/HTML", "UTF-8", null)
                this.findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false

            }
        })
        consentViewModel.message.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    private fun setEvents() {

        // Enrollment is sent only when the box is checked. Otherwise the click only prints to
        // standard output, and the user sees nothing.
        this.findViewById<Button>(R.id.btnNext).setOnClickListener {

            var isAgree = this.findViewById<CheckBox>(R.id.checkAgree).isChecked

            if (isAgree) {
                viewModel.register()
            } else {
                println("need to agree")
            }
        }

        // The button background follows the checkbox state, orange when checked and gray when not.
        // Its look before the first change comes from the layout.
        this.findViewById<CheckBox>(R.id.checkAgree).setOnCheckedChangeListener { _, b ->

            if(b)
            {
                this.findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_primary_orange)
            }else{
                this.findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_primary_gray)
            }
        }
    }

}
