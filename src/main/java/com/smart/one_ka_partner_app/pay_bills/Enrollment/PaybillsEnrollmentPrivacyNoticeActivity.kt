/*
 * Second enrollment step: loads a consent HTML body through CMSViewModel, shows it in a WebView,
 * and moves on to the terms and conditions screen only once the privacy checkbox is ticked.
 * onCreate starts the fetch, then init wires the toolbar, the button and checkbox listeners, and
 * the LiveData observers. The checkbox only recolours the Next button; the click handler reads the
 * box itself on each tap.
 */
package com.smart.one_ka_partner_app.pay_bills.Enrollment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel

import org.jetbrains.anko.startActivity

class PaybillsEnrollmentPrivacyNoticeActivity : AppCompatActivity() {

    private lateinit var viewModel: CMSViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paybills_enrollment_privacy_notice)

        // viewModel must be assigned before init, since subscribedUi observes its LiveData fields.
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        // The request starts before the observers are attached. LiveData hands its latest value to
        // an observer when it becomes active, so a result set earlier is still shown.
        viewModel.getTopUpConsents("a23ff77f-bb5a-4af1-8ac0-9496ef2369f9")

        init()
    }

    private fun init(){
        setToolbar()
        setEvents()
        subscribedUi()
        firebaseAnalytics = Firebase.analytics
    }
    private fun setToolbar(){
        findViewById<TextView>(R.id.toolbarTitle).text = "Pay Bills Enrollment"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Uses the default back behaviour, which finishes this screen.
                onBackPressed()
            }
        })
    }

    private fun setEvents(){
        findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The button stays enabled whether or not the box is ticked, so this check is what
                // blocks moving on; an unticked box only shows a toast.
                if (findViewById<CheckBox>(R.id.checkPrivacy).isChecked){
                    firebaseAnalytics.logEvent("paybills_privacynotice"){
                        param("isSuccess","true")
                    }
                    startActivity<PaybillsEnrollmentTermsAndCondition>()
                }else{
                  Toast.makeText(this@PaybillsEnrollmentPrivacyNoticeActivity,"need to check Privacy policy ",Toast.LENGTH_SHORT).show()
                }
            }
        })
        findViewById<CheckBox>(R.id.checkPrivacy).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{

            override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
                if (checked){
                    // Orange background when ticked and gray when not, as a visual cue only.
                    findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_primary_orange)

                }else{
                    findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_primary_gray)

                }
            }
        })
    }

    private fun subscribedUi(){
        viewModel.bodyTopUpConsent.observe(this, object : Observer<String?>{
            override fun onChanged(bodyString: String?) {
                // A null body is ignored, leaving whatever the WebView already shows.
                bodyString?.let {
                    // Null base and history URLs load the string directly as HTML in UTF-8.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, it, "text/HTML", "UTF-8", null)
                }
            }
        })

        viewModel.message.observe(this,object : Observer<String>{
            override fun onChanged(message: String) {
                Toast.makeText(this@PaybillsEnrollmentPrivacyNoticeActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
