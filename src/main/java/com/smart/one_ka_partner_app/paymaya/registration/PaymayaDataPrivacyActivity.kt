/*
 * Shows the data privacy step of the registration flow and sends the user on from there. onCreate
 * sets the layout, then init fetches the registration view model, wires the terms, privacy and
 * Next taps, styles the toolbar, and assigns the analytics instance last. Only the Next tap logs
 * an analytics event, and that tap can only run after init has finished, so the late assignment is
 * in place by then. The back arrow returns to email verification, while cancel drops the whole
 * task and restarts at the navigation screen.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel

import org.jetbrains.anko.startActivity

class PaymayaDataPrivacyActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModel: PaymayaRegViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_data_privacy)
        init()
    }

    private fun init() {
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)

        setEvents()
        setToolbar()

        firebaseAnalytics = Firebase.analytics

    }

    private fun setToolbar() {
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = "Data Privacy Policy"

        val imageButtonBack = findViewById<ImageView>(R.id.toolbarBack)
        imageButtonBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // Opens the email verification screen as a new entry without finishing this one,
                // so this activity stays on the back stack.
                val intent = Intent(this@PaymayaDataPrivacyActivity, PaymayaEmailVerActivity::class.java)

                startActivity(intent)
            }
        })

        val cancelBtnAnchor = findViewById<LinearLayout>(R.id.toolbarCancel)
        cancelBtnAnchor.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@PaymayaDataPrivacyActivity, NavigationActivity::class.java)

                // CLEAR_TASK combined with NEW_TASK removes every activity in the task and makes
                // NavigationActivity its only root, leaving no registration screens to go back to.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        })


        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))

        // statusBarColor exists only from API 21, hence the version check; older devices keep the
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window

            window.statusBarColor = ContextCompat.getColor(this,R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents() {
        val termsAndConCBLayut = findViewById<FrameLayout>(R.id.TermsCheckClick)
        termsAndConCBLayut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The page URL travels under the EMAIL key and the page title under
                // VERIFICATIONID; these literal key strings have to match what PaymayaRegWebHost
                // reads.
                startActivity<PaymayaRegWebHost>("PaymayaEmailVerActivity.EMAIL" to "https://www.paymaya.com/terms-and-conditions","PaymayaEmailVerActivity.VERIFICATIONID" to "Terms And Conditions")


            }
        })

        val dataPrivacy = findViewById<FrameLayout>(R.id.DataPersonalCheckClick)
        dataPrivacy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity<PaymayaRegWebHost>("PaymayaEmailVerActivity.EMAIL" to "https://www.paymaya.com/privacy","PaymayaEmailVerActivity.VERIFICATIONID" to "Privacy Policy")
            }
        })

        val nextBtnPaymaya = findViewById<Button>(R.id.BtnNextPaymaya)
        nextBtnPaymaya.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                // Starts the next registration step before logging, and this activity stays open
                // behind it.
                startActivity<PaymayaRegistrationStep>();
                firebaseAnalytics.logEvent("paymaya_dataprivacy") {
                    // The flag is logged as the string "true", not as a boolean.
                    param("isSucess", "true")
                }
            }
        })


    }

    private fun subscribeUI(){
        // Null emissions are ignored; true shows progressDialog, while false dismisses it and
        // opens this same activity again.
        viewModel.authProcessing.observe(this, androidx.lifecycle.Observer { enable ->
            if (enable != null){
                if (enable){
                    progressDialog.show()
                }
                else {
                    println("DMS->reg->passEmail")
                    progressDialog.dismiss()
                    startActivity<PaymayaDataPrivacyActivity>()
                }

            }
        })
    }

}
