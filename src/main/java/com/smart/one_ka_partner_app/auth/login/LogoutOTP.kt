/*
 * Runs a forced-logout-and-relogin flow confirmed by a one-time code sent by SMS. On creation it
 * asks OtpViewModel to send a force-logout code to the mobile number from the intent, and it arms
 * the SMS User Consent API so an incoming code can fill the PIN field. Tapping proceed submits the
 * PIN. A confirmed code triggers a logout. A successful logout wipes local data and then logs in
 * again with the number and password from the intent. A successful login routes to one of three
 * screens. The SMS receiver exists only between onStart and onStop.
 */
package com.smart.one_ka_partner_app.auth.login

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel
import com.smart.one_ka_partner_app.auth.register.RegisterConsentActivity
import com.smart.one_ka_partner_app.auth.welcome.WelcomeActivity
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver
import com.smart.one_ka_partner_app.utils.WipeData

import java.util.regex.Pattern

import org.jetbrains.anko.startActivity

class LogoutOTP : AppCompatActivity() {
    private lateinit var updateProgressDialog: MaterialDialog
    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var mobileNumber: String
    private lateinit var password: String
    private lateinit var viewSendOTPModel: LoginViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var sessionManager: SessionManager
    val processing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val resendOtp = MutableLiveData<String>()
    val resendCode = MutableLiveData<String>()
    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    /**
     * Request code that links the consent intent launched from the receiver listener to the check
     * in onActivityResult.
     */
    private val REQ_USER_CONSENT = 200

    // SmsBroadcastReceiver
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    private lateinit var viewModel: OtpViewModel
    private lateinit var progressDialog: MaterialDialog

    /**
     * subscribeUi runs before setupDialog, but LiveData only delivers to observers once the
     * activity is at least started, so progressDialog is built before any observer can show it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        init()
        setEvents()
        subscribeUi()
        setupDialog()
        startSmartUserConsent()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // These three get calls use the same owner and the same class, so the provider hands back
        // one shared LoginViewModel instance and the observers below all watch the same LiveData.
        viewSendOTPModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // If the extra is missing, getStringExtra gives null and toString() turns it into the text
        // "null" rather than leaving a null value.
        mobileNumber = intent.getStringExtra("LoginActivity.MIN").toString()
        password = intent.getStringExtra("LoginActivity.PASS").toString()
        viewModel.requestOTPForceLogout(mobileNumber)
    }

    private fun setEvents() {
        /*** Verify ***/
        findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            // Only submits the PIN; the outcome comes back through the codeSucess and
            // authSuccessLogout observers.
            logoutViewModel.logoutOTP(findViewById<EditText>(R.id.txtOtpPin).stringValue())
        }

        // A resend also restarts the consent listener, because each consent request waits for a
        // single matching message.
        findViewById<TextView>(R.id.lblResendOtp).setOnClickListener {
            viewModel.requestOTPForceLogout(mobileNumber)

            progressDialog.show()
            Handler().postDelayed({
                progressDialog.dismiss()
            }, 1500)
            val resendOtpPrompt =
                this.resources.getString(R.string.resend_otp_prompt)
            Toast.makeText(
                this,
                resendOtpPrompt,
                Toast.LENGTH_SHORT
            ).show()
            startSmartUserConsent()
        }

    }

    private fun setupDialog() {
        updateProgressDialog = MaterialDialog.Builder(this)
            .title("Verifying OTP")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    /**
     * Logs back in with the credentials carried in the intent; success is reported through
     * loginViewModel.authSuccess.
     */
    internal fun verifyOTP() {
        loginViewModel.auth(mobileNumber, password, "", false)
    }

    fun subscribeUi() {
        // A confirmed code starts the logout step; false and null values are ignored.
        viewModel.codeSucess.observe(this, Observer { success ->
            success?.let {
                if (it) {
                    logoutViewModel.logout()
                }
            }
        })
        viewModel.processing.observe(this, Observer { processing ->
            processing?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        viewModel.toastMessage.observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        logoutViewModel.authProcessing.observe(this, Observer { processing ->
            processing?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        logoutViewModel.authSuccessLogout.observe(this, Observer { success ->
            success?.let {
                if (it) {
                    // Local data is wiped first, and the new login is then delayed by 1000 ms.
                    WipeData.LogOut(this)
                    Handler().postDelayed({
                        verifyOTP()
                    }, 1000)
                }
            }
        })
        loginViewModel.authProcessing.observe(this, Observer { processing ->
            processing?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        // The dialog is dismissed for every emission, including null and false, so a failed login
        // does not leave it on screen.
        loginViewModel.authSuccess.observe(this, Observer { success ->
            progressDialog.dismiss()
            success?.let {
                if (it) {
                    authSuccess()
                }
            }
        })
        logoutViewModel.toastMessage.observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Routing order matters: a first-time user goes to WelcomeActivity even if consent is
     * recorded. Otherwise agreed consent leads to NavigationActivity, and the remaining case opens
     * the consent screen flagged as coming from login. Each branch finishes this activity so Back
     * does not return to it.
     */
    private fun authSuccess() {

        val sessionManager = SessionManager(this)

        if (sessionManager.getLoggedInUser().isFirstTime) {
            startActivity<WelcomeActivity>()
            finish()

        } else if (sessionManager.getLoggedInUser().consentHasAgreed) {
            startActivity<NavigationActivity>()
            finish()
        } else {
            startActivity<RegisterConsentActivity>("RegisterConsentActivity.FROM_LOGIN" to true)
            finish()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }


    /*** SMS VALIDATION CODE STARTS HERE ***/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            // A cancelled consent dialog or missing data leaves the PIN field untouched.
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                //That gives all message to us. We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }

    private fun getOtpFromMessage(message: String?) {
        // This will match any 6 digit number in the message
        val pattern = Pattern.compile("(|^)\\d{6}")
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            findViewById<EditText>(R.id.txtOtpPin).setText(matcher.group(0))
        }
    }

    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        // onSuccess receives the system consent intent and shows it; onFailure, such as when the
        // wait times out, does nothing.
        smsBroadcastReceiver!!.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }

                override fun onFailure() {
                }

            }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits accepted broadcasts to senders holding the Play services
        // permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    internal fun startSmartUserConsent() {
        // A null sender means a message from any sender can trigger the consent prompt.
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }

    override fun onStart() {
        super.onStart()
        // A new receiver is created on every start, to pair with the unregister call in onStop.
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    /*** SMS VALIDATION CODE ENDS HERE  ***/
}
