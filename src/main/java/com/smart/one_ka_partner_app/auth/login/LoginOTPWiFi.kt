/*
 * Drives the one-time-code step of login and signs the user in with the entered code. The code is
 * requested on creation and on resend. SMS user consent can fill it from an incoming message: a
 * receiver registered in onStart launches the consent screen, and its result is scanned for six
 * digits. Proceeding calls auth on the login view model. API code 422 or 210 swaps in a logout
 * button. That path fetches a token, saves it, calls logout, wipes data and re-requests the code.
 * Both dialogs are built in setupDialog after subscribeUi, so observers that fire before then
 * would reach uninitialised dialogs.
 */
package com.smart.one_ka_partner_app.auth.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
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

import kotlinx.android.synthetic.main.activity_generic_otp.*
import org.jetbrains.anko.startActivity

class LoginOTPWiFi : AppCompatActivity() {
    private lateinit var viewSendOTPModel: LoginViewModel
    private lateinit var logoutViewModel: LoginViewModel
    internal lateinit var viewModel: OtpViewModel
    internal lateinit var progressDialog : MaterialDialog
    private lateinit var updateProgressDialog : MaterialDialog

    internal lateinit var mobileNumber :String
    private lateinit var password :String

    /**
     * Request code passed to startActivityForResult for the consent screen and checked again in
     * onActivityResult.
     */
    private val REQ_USER_CONSENT = 200
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    private var sessionManager: SessionManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)

        init()
        setEvents()
        subscribeUi()
        setupDialog()
    }
    private fun init(){
        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        viewSendOTPModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // ViewModelProviders returns the same instance for the same owner and class, so this and
        // viewSendOTPModel are one LoginViewModel: the conflict codes observed on it come from the
        // same model that runs auth.
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A missing extra yields null, and toString turns it into the text "null" rather than
        // throwing.
        mobileNumber = (intent.getStringExtra("LoginActivity.MIN").toString())
        password = (intent.getStringExtra("LoginActivity.PASS").toString())

        // The flag is false for automatic requests and true only in the resend handler.
        viewModel.requestOTPLogin(mobileNumber, false)
        // Starts listening before the code arrives so the consent prompt can catch the message.
        startSmartUserConsent()
    }

    private fun setEvents(){
        // Used for a normal login; hidden while the conflict path shows the logout button.
        proceedBtn.setOnClickListener { viewSendOTPModel.auth(mobileNumber, password, txtOtpPin.stringValue(), true) }

        proceedBtnLogout.setOnClickListener { viewModel.requestLogoutOtp(mobileNumber, password, txtOtpPin.stringValue()) }


        lblResendOtp.setOnClickListener{
            viewModel.requestOTPLogin(mobileNumber, true)
            progressDialog.show();

            // Dismiss after 1 second
            Handler().postDelayed(
                {
                    progressDialog.dismiss()
                }, 1000
            )

            val  messageSentText  = resources.getString(R.string.resend_otp_prompt);
            val ok = Toast.makeText(this, messageSentText, Toast.LENGTH_SHORT)
            ok.show()
            // Listening is restarted so the resent message can also trigger the consent prompt.
            startSmartUserConsent()
        }
    }

    private fun setupDialog(){
        // Shown together with progressDialog while auth runs; neither can be cancelled, so only
        // the observers below close them.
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

    fun subscribeUi() {
        // Null values are ignored; both dialogs close on any result, but navigation happens only
        // on true.
        viewSendOTPModel.authSuccess.observe(this, Observer {
            if (it != null)
                if (it) {
                    updateProgressDialog.dismiss()
                    progressDialog.dismiss()
                    authSuccess()
                } else {
                    updateProgressDialog.dismiss()
                    progressDialog.dismiss()
                }
        })

        viewSendOTPModel.authProcessing.observe(this, Observer {
            if (it != null)
                if(it){
                    progressDialog.show()
                    updateProgressDialog.show()
                }
                else {
                    updateProgressDialog.dismiss()
                    progressDialog.dismiss()
                }
        })

        viewSendOTPModel.toastMessage.observe(this, Observer { message ->
            val ok = Toast.makeText(this, message!!, Toast.LENGTH_SHORT)
            ok.show()
        })

        viewModel.toastMessage.observe(this, Observer { message ->
            val ok = Toast.makeText(this, message!!, Toast.LENGTH_SHORT)
            ok.show()
        })

        // Reached on the conflict path: a non-empty token is saved to the session before logout()
        // runs; a null or empty token only prints and stops there.
        viewModel.loginResponse.observe(this, Observer {
            it?.let { x ->
                if (x.token.isNullOrEmpty()){
                    println("none")
                }else{
                    //assign token
                    SessionManager(this).setToken(x.token)

                    //hit logout api
                    logoutViewModel.logout()
                }
            }
        })


        // After a successful logout, local data is wiped, a fresh code is requested and the normal
        // proceed button returns, so the user logs in again from a clean state.
        logoutViewModel.authSuccessLogout.observe(this, Observer {
            it?.let { x ->
                if(x){
                    //Wipe Data
                    WipeData.LogOut(this)

                    //requestOTP
                    viewModel.requestOTPLogin(mobileNumber, false)

                    proceedBtnLogout.visibility = View.GONE
                    proceedBtn.visibility = View.VISIBLE

                    //clear otp text
                    txtOtpPin.setText("")


                    val ok = Toast.makeText(this, "Successfully logout to another session, please enter new OTP and try log-in again", Toast.LENGTH_LONG)
                    ok.show()
                }
            }
        })

        // 422 and 210 are both treated as an already-active session: dialogs close, a new code is
        // requested and the logout button replaces proceed.
        logoutViewModel.APIResponseCode.observe(this, Observer {
            it?.let { x ->
                if(x == 422 || x == 210){
                    updateProgressDialog.dismiss()
                    progressDialog.dismiss()

                    //request otp
                    viewModel.requestOTPLogin(mobileNumber, false)

                    val ok = Toast.makeText(this, "You are logged on in another session. Log out from the active session first or contact your admin.", Toast.LENGTH_LONG)
                    ok.show()


                    proceedBtnLogout.visibility = View.VISIBLE
                    proceedBtn.visibility = View.GONE

                    //clear otp text
                    txtOtpPin.setText("")
                }
            }
        })
    }

    /**
     * Checks run in order, first-time users first, then missing consent, then the main screen;
     * only the last clears the whole task so back cannot return to login.
     */
    private fun authSuccess() {
        val session = SessionManager(this)
        if (session.loggedInUser.isFirstTime) {
            startActivity<WelcomeActivity>()
            finish()
        } else if (!session.loggedInUser.consentHasAgreed) {
            startActivity<RegisterConsentActivity>("RegisterConsentActivity.FROM_LOGIN" to true)
            finish()
        } else {
            startActivity<NavigationActivity>()
            finishAffinity()
        }


    }

    /**
     * Back returns to LoginActivity with the number prefilled and clears the task instead of
     * popping this screen.
     */
    override fun onBackPressed() {
        startActivity<LoginActivity>(
            "LoginActivity.MIN" to mobileNumber,
            "LoginActivity.FROM_BACKPRESSED_OTP" to true
        )
        finishAffinity()
    }

    private fun startSmartUserConsent() {
        val client = SmsRetriever.getClient(this)
        client.startSmsUserConsent(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the consent screen's result is handled; a declined or empty result leaves the field
        // untouched.
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }

    private fun getOtpFromMessage(message: String?) {
        // The empty alternative makes the group match anywhere, so this finds the first run of six
        // digits: "Code 123456 expires" fills "123456", and "12345678" fills "123456".
        val pattern = Pattern.compile("(|^)\\d{6}")
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            txtOtpPin.setText(matcher.group(0))
        }

    }

    /**
     * A new receiver is created on each start; only broadcasts from senders holding
     * SEND_PERMISSION reach it, and a successful one hands over the consent intent.
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent) {
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {}
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    /**
     * Registration here is paired with unregistration in onStop, so the receiver is active only
     * while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }
}
