/*
 * Screen where the user enters a six-digit code to reset their MPIN. Taps on the proceed button
 * and the resend label go to ForgotMPINOtpViewModel. The activity reacts to that view model's
 * LiveData by showing a progress dialog, toasts or snackbars, or by moving on to PinAuthActivity
 * once the code is accepted. In parallel it asks the SMS Retriever for a user-consent read of the
 * incoming message. The receiver registered between onStart and onStop launches the consent
 * prompt, and the approved text is scanned for six digits that fill the code field.
 */
package com.smart.one_ka_partner_app.auth.forgotmpin

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_generic_otp.*
import org.jetbrains.anko.startActivity

class ForgotMPINOtp : AppCompatActivity() {

    companion object {
        const val EXTRA_FROM = "ForgotMPINOtp.EXTRA_FROM"
        const val MOBILE_NUMBER = "Mobile Number"
        const val OTP_CODE = "OPT CODE"
    }

    /**
     * Read lazily so the intent is available at first use. It is null when the extra is missing or
     * is not an Int, and that case takes the plain forgot-MPIN branch in subscribeUi.
     */
    private val extraFrom: Int? by lazy { intent?.extras?.get(ForgotMPINOtp.EXTRA_FROM) as? Int }
    private lateinit var viewModel: ForgotMPINOtpViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var mobileNumber: String
    private lateinit var birthDate:String
    private var profileData:RegData? = null

    /**
     * Request code that ties the consent prompt, launched from the receiver callback, to its
     * result in onActivityResult.
     */
    private val REQ_USER_CONSENT = 200
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        viewModel = ViewModelProviders.of(this).get(ForgotMPINOtpViewModel::class.java)
        setDialog()
        subscribeUi()
        setEvents()

        // Read after setEvents, which works because the click listeners only read these fields
        // when tapped.
        mobileNumber = intent.getStringExtra("ForgotPWActivity.MOBILE_NUMBER").toString()
        birthDate = intent.getStringExtra("ForgotPWActivity.BIRTHDATE").toString()
        // Starts listening for one consent SMS; the resend handler calls this again so the new
        // message can also be captured.
        startSmartUserConsent()
    }

    fun subscribeUi(){
        viewModel.otpSent.observe(this, Observer {
            if(it == true){
                println(it)
            }
        })

        viewModel.codeSucess.observe(this, Observer {
            if(it == true){
                // Both branches pass the typed code and the mobile number; only the flag differs.
                // The login variant is forwarded only when this screen was opened with it, and the
                // plain forgot-MPIN flag is sent otherwise, including when no extra was given.
                if(extraFrom != PinAuthActivity.EXTRA_IS_LOGIN_FORGOT_MPIN){

                    startActivity<PinAuthActivity>(
                        ForgotMPINOtp.OTP_CODE to txtOtpPin.stringValue(),
                        ForgotMPINOtp.MOBILE_NUMBER to mobileNumber,
                        PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_FORGOT_MPIN
                    )
                }
                else{

                    startActivity<PinAuthActivity>(
                        ForgotMPINOtp.OTP_CODE to txtOtpPin.stringValue(),
                        ForgotMPINOtp.MOBILE_NUMBER to mobileNumber,
                        PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOGIN_FORGOT_MPIN
                    )
                }
                // Closes this screen so Back from the PIN screen does not return to code entry.
                finish()
            }
        })

        viewModel.processing.observe(this, Observer {
            // Null is ignored, so the dialog changes only on an explicit true or false.
            if(it != null){
                if(it){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.resendOtp.observe(this, Observer {
            Snackbar.make(root,it,Snackbar.LENGTH_SHORT)
                .setAction(it) {

                }.show()
        })


    }

    private fun setDialog(){
        // Indeterminate and non-cancelable, so the user cannot dismiss it during a request; only
        // processing turning false closes it.
        progressDialog = MaterialDialog.Builder(this).content("Please wait..").progress(true,0).cancelable(false).build()
    }

    private fun setEvents(){
        proceedBtn.setOnClickListener {
            viewModel.verifyOtp(mobileNumber,txtOtpPin.stringValue())
        }

        lblResendOtp.setOnClickListener {
            viewModel.resendOtp(mobileNumber,birthDate)
            Toast.makeText(this,resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()

            startSmartUserConsent()
        }
    }

    private fun startSmartUserConsent() {
        val client = SmsRetriever.getClient(this)
        // A null sender accepts a consent SMS from any number, for a limited listening window.
        client.startSmsUserConsent(null)
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart. Each start creates a fresh receiver, so the one
        // unregistered here is the one registered last.
        unregisterReceiver(smsBroadcastReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            // Only an approved prompt with data carries the message; a denial leaves the field as
            // the user typed it.
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                //That gives all message to us. We need to get the code from inside with regex
                data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).let { m -> getOtpFromMessage(m) }
            }
        }
    }

    private fun getOtpFromMessage(message: String?) {

        // Finds the first run of six consecutive digits anywhere in the text, e.g. "Your code is
        // 482913." fills 482913. Text with no six-digit run leaves the field unchanged.
        val pattern = Pattern.compile("(|^)\\d{6}")
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            txtOtpPin.setText(matcher.group(0))
        }
    }

    private fun registerBroadcastReceiver(){

        smsBroadcastReceiver = SmsBroadcastReceiver()

        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener{
            override fun onSuccess(intent: Intent) {
                // This intent opens the system consent dialog, and its result arrives in
                // onActivityResult under REQ_USER_CONSENT.
                startActivityForResult(intent,REQ_USER_CONSENT)
            }

            override fun onFailure() {

            }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Requiring SEND_PERMISSION limits senders of this broadcast to holders of the Play
        // services permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }
}
