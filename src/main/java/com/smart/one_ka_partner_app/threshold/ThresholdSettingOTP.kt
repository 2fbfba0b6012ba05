/*
 * Checks a one-time code before reopening ThresholdActivity. On creation it requests a code for
 * the logged-in profile's mobile number, connects the ViewModel's LiveData to navigation, a
 * progress dialog and toasts, and starts SMS User Consent so an incoming text can fill the PIN
 * field. A receiver registered in onStart and removed in onStop launches the consent screen for a
 * result, and the returned message is searched for six digits. Once the ViewModel confirms the
 * code, the amount this screen received is passed on with FROM_OTP set to true.
 */
package com.smart.one_ka_partner_app.threshold

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

class ThresholdSettingOTP : AppCompatActivity() {

    private lateinit var sessionManager : SessionManager
    private lateinit var profile : Profile
    private lateinit var viewModel: OtpViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var firebaseAnalytics : FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        // init must run first because the later steps use viewModel and profile. setupDialog can
        // run after subscribeUi because LiveData observers only fire once the activity is started,
        // by which time progressDialog is set.
        init()
        subscribeUi()
        setEvents()
        setupDialog()
        startSmartUserConsent()
    }


    private fun init(){
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser
        firebaseAnalytics = Firebase.analytics

        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // A code is requested as soon as the screen is created, using the logged-in profile's
        // mobile number.
        viewModel.requestOtp(profile.mobile.toString(),"transaction-setting")
    }

    private fun setEvents(){
        val proceedBtn: Button = findViewById(R.id.proceedBtn)
        proceedBtn.setOnClickListener {
            val txtOtpPin: EditText = findViewById(R.id.txtOtpPin)
            viewModel.sendCode(profile.mobile.toString(), txtOtpPin.stringValue())
        }

        val resendBtn: TextView = findViewById(R.id.lblResendOtp)
        resendBtn.setOnClickListener{
            // Resending also restarts the consent listener so the new SMS can be caught.
            viewModel.requestOtp(profile.mobile.toString(),"transaction-setting",true)
            Toast.makeText(this, resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()
            startSmartUserConsent()
        }
    }

    private fun subscribeUi(){
        viewModel.codeSucess.observe(this, Observer<Boolean> {
            if(it != null && it){
                // If the extra is missing, toString on null yields the text "null", and that text
                // is what gets passed on as the amount.
                val amount = this.intent.getStringExtra("ThresholdSetting.AMOUNT").toString()
                this.startActivity<ThresholdActivity>(
                    "ThresholdSetting.FROM_OTP" to true,
                    "ThresholdSetting.AMOUNT" to amount
                )
                // Finishing removes the OTP screen so back navigation from ThresholdActivity does
                // not return here.
                finish()
            }
        })

        // Null values are ignored. True shows the blocking dialog and false dismisses it.
        viewModel.processing.observe(this, Observer<Boolean> {
            if(it != null){
                if(it){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer<String>{
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }



    //smartSMSConsentviewer
    private val REQ_USER_CONSENT = 200
    /**
     * A new instance is created on every onStart and is the one unregistered in onStop.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    //starting smart sms consent retrieval ============================================
    private fun startSmartUserConsent(){
        val client = SmsRetriever.getClient(this)
        // A null sender number means messages from any sender can trigger the consent prompt.
        client.startSmsUserConsent(null)
    }

    // smssbroadcastdata=================================================================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the consent request are handled. A denied prompt or missing data leaves
        // the PIN field unchanged.
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                setOtpFromMessage(message)
            }
        }
    }

    private fun setOtpFromMessage(message: String?) {
        // The empty alternative matches at every position, so this finds the first six consecutive
        // digits anywhere. For example, "Code 1234567" yields "123456".
        val otpPattern = Pattern.compile("(|^)\\d{6}")
        val matcher = otpPattern.matcher(message)
        if (matcher.find()) {
            findViewById<EditText>(R.id.txtOtpPin).setText(matcher.group(0))
        }
    }

    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        // The listener launches the consent intent for a result so the chosen message returns
        // through onActivityResult. Receiver failures are ignored.
        smsBroadcastReceiver!!.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }
                override fun onFailure() {}
            }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits accepted broadcasts to senders holding the Play services
        // permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregistration in onStop, so the receiver is only active
        // while the screen is visible.
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    private fun setupDialog(){
        // An indeterminate dialog that the user cannot cancel, shown while the ViewModel reports
        // processing.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()

    }

    override fun onBackPressed() {
        val intent = Intent(this, ThresholdActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the task so ThresholdActivity starts fresh without the
        // FROM_OTP or amount extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        finish()
    }

}
