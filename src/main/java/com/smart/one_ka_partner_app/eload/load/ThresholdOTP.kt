/*
 * Verifies a one-time code before an e-load transaction and then carries out the transaction. The
 * transaction details come from intent extras, and the first code is requested in onCreate through
 * OtpViewModel. The user can type the code, or the SMS User Consent flow can fill it in; in both
 * cases sendCode checks it. When codeSucess turns true, sendLoad either hands the details to
 * PinAuthActivity or sends the load through ELoadViewModel, depending on securityType.
 * ELoadViewModel's LiveData then drives the progress, error and success dialogs. The SMS receiver
 * is registered in onStart and unregistered in onStop.
 */
package com.smart.one_ka_partner_app.eload.load

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel
import com.smart.one_ka_partner_app.extensions.requireNotNulls
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_generic_otp.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ThresholdOTP : AppCompatActivity() {

    /**
     * Read lazily on first access and cast with as?, so a missing extra or one of the wrong type
     * throws IllegalArgumentException named after its key. Passing it to requireNotNulls in
     * onCreate forces that read, so a bad intent fails when the screen opens.
     */
    private val securityType by lazy {
        intent?.extras?.get(FLAG_OTP_THRESHOLD) as? Int ?: throw IllegalArgumentException(FLAG_OTP_THRESHOLD)
    }

    private val mobileProvider by lazy {
        intent?.extras?.get(PROVIDER) as? Provider
                ?: throw IllegalArgumentException(PROVIDER)
    }
    private val mobileNo by lazy {
        (intent?.extras?.get(MOBILE_NO) as? String )?: throw IllegalArgumentException(MOBILE_NO)
    }
    private val mobileElpkw by lazy {
         (intent?.extras?.get(KEYWORD) as? String ) ?: throw IllegalArgumentException(KEYWORD)
    }
    private val mobileEloadAmount by lazy {
        (intent?.extras?.get(AMOUNT) as? String ) ?: throw IllegalArgumentException(AMOUNT)
    }
    /**
     * Unlike the four values checked in onCreate, this and mobileEloadActualAmount are first read
     * in sendLoad, so a missing extra only throws after the code has been verified.
     */
    private val mobileEloadIsSuki by lazy {
        intent?.extras?.get(IS_SUKI) as? Boolean ?: throw IllegalArgumentException(IS_SUKI)
    }
    private val mobileEloadActualAmount by lazy {
        (intent?.extras?.get(ACTUAL_AMOUNT) as? String )?: throw IllegalArgumentException(ACTUAL_AMOUNT)
    }

    /**
     * These are all assigned in onCreate, either directly or through setupDialog, before any
     * observer can run.
     */
    private lateinit var viewModel: OtpViewModel
    private lateinit var profile: Profile
    private lateinit var progressDialog: MaterialDialog
    private lateinit var eLoadViewModel:ELoadViewModel
    private lateinit var loadProgressDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var errMsgDialog: MaterialDialog
    private lateinit var sessionManager: SessionManager

    private lateinit var firebaseAnalytics:FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        firebaseAnalytics = Firebase.analytics
        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        eLoadViewModel = ViewModelProviders.of(this).get(ELoadViewModel::class.java)
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser
        requireNotNulls(securityType)
        // A securityType value other than ON_SECURITY_PIN or OFF_SECURITY_PIN requests no OTP, and
        // sendLoad then does nothing.
        when (securityType) {
            // Both branches request the code in the same way; they differ only in what sendLoad
            // does once the code is accepted.
            ON_SECURITY_PIN -> {
                requireNotNulls(
                        mobileProvider,
                        mobileNo,
                        mobileElpkw,
                        mobileEloadAmount
                )
                viewModel.requestOtp(profile.mobile.toString(), "transaction-threshold")
            }
            OFF_SECURITY_PIN -> {
                requireNotNulls(
                        mobileProvider,
                        mobileNo,
                        mobileElpkw,
                        mobileEloadAmount
                )
                viewModel.requestOtp(profile.mobile.toString(), "transaction-threshold")
            }
        }
        // Observers are attached before setupDialog builds the dialogs. This works because
        // LiveData delivers nothing until the activity reaches STARTED, which comes after onCreate
        // returns.
        subscribeUi()
        setupDialog()
        setEvents()
        // Passing null to startSmsUserConsent accepts a matching SMS from any sender.
        startSmartUserConsent()
    }

    private fun setEvents() {
        proceedBtn.setOnClickListener {
            // The result is not returned here; it arrives asynchronously through codeSucess or
            // toastMessage.
            viewModel.sendCode(profile.mobile.toString(), txtOtpPin.stringValue())
        }

        lblResendOtp.setOnClickListener {
            viewModel.requestOtp(profile.mobile.toString(), "transaction-threshold",true)
            Toast.makeText(this,resources.getString(R.string.resend_otp_prompt),Toast.LENGTH_SHORT).show()
            // The consent listener is restarted so that the SMS carrying the resent code can also
            // be captured.
            startSmartUserConsent()
        }
    }

    private fun sendLoad() {
        when (securityType) {
            ON_SECURITY_PIN -> sendLoadFromPin()
            OFF_SECURITY_PIN -> {
                val eventParams = ParametersBuilder()
                // The analytics event below is logged as soon as this call returns, regardless of
                // what loadIsSuccess later reports.
                eLoadViewModel.sendLoad(mobileProvider,mobileNo,mobileElpkw,mobileEloadAmount,mobileEloadIsSuki,mobileEloadActualAmount)
                eventParams.param("isSuccess",Unit.toString())
                firebaseAnalytics.logEvent("eload_promo_otp_success",eventParams.bundle)
            }
        }
    }

    private fun subscribeUi(){
        viewModel.apply {
            // Only an explicit true starts the load; false and null are ignored, so a rejected
            // code leaves the user on this screen.
            codeSucess.observe(this@ThresholdOTP, Observer {
                if (it == true){
                    sendLoad()
                }
            })

            // A null value is skipped; true shows the non-cancelable spinner and false dismisses
            // it.
            processing.observe(this@ThresholdOTP, Observer {
                if (it != null) {
                    when {
                        it -> progressDialog.show()
                        else -> progressDialog.dismiss()
                    }
                }
            })

            toastMessage.observe(this@ThresholdOTP, Observer { message ->
                this@ThresholdOTP.toast(message)
            })

        }


        eLoadViewModel.apply {
            // Any non-null value counts as success. Dismissing the success dialog navigates home.
            loadIsSuccess.observe(this@ThresholdOTP, Observer {
                if (it!=null){
                    successDialog.show()
                }
            })

            isLoading.observe(this@ThresholdOTP, Observer {
                if (it != null) {
                    when {
                        it -> loadProgressDialog.show()
                        else -> loadProgressDialog.dismiss()
                    }
                }
            })

            message.observe(this@ThresholdOTP, Observer {
                it?.let {
                    this@ThresholdOTP.toast(it)
                }
            })

            errMessage.observe(this@ThresholdOTP, Observer {
                if (it!=null){
                    // The title is overwritten every time, so this dialog always reads as a load
                    // failure, even though its layout is shared.
                    errMsgDialog.findViewById<TextView>(R.id.title).text = "Loading Failed"
                    errMsgDialog.findViewById<TextView>(R.id.message).text = it
                    errMsgDialog.show()
                }
            })
        }


    }

    private fun setupDialog(){

        // Made non-cancelable so that only the processing observer can close it while a request is
        // in flight.
        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

        this.loadProgressDialog = MaterialDialog.Builder(this)
                .title("Processing Load")
                .content("Please wait..Processing Load")
                .progress(true, 0)
                .cancelable(false)
                .build()

        // Left cancelable; cancelling it closes the activity through the listener set below.
        errMsgDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_warning,false)
                .build()

        this.successDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_successful_mobile_load, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    // Clearing the task makes NavigationActivity the only screen left, so back
                    // cannot return to this OTP screen after a completed load.
                    val intent = Intent(this, NavigationActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                })
                .build()

        // Only a cancel (back press or outside touch) finishes the activity. A programmatic
        // dismiss leaves the user here.
        errMsgDialog.setOnCancelListener {
            errMsgDialog.dismiss()
            finish()
        }
    }

    private fun sendLoadFromPin(){
        // The first key is a constant, but the others are literal strings, so PinAuthActivity must
        // read the extras under exactly these text names.
        startActivity<PinAuthActivity>(
                PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_MOBILE_LOAD,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_PROVIDER" to mobileProvider,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_METHOD_ELPKW" to mobileElpkw,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_AMOUNT" to mobileEloadAmount,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_IS_SUKI" to mobileEloadIsSuki,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_ACTUAL_AMOUNT" to mobileEloadActualAmount
        )
        // Closed so that the transaction continues in PinAuthActivity without this screen
        // remaining underneath it.
        finish()



    }

    /**
     * Back always returns to a fresh NavigationActivity task instead of the previous screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()
    }

    //SMSBroadcastReceiver

    private val REQ_USER_CONSENT = 200
    /**
     * A new receiver is created and registered on each onStart.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    private fun startSmartUserConsent() {
        val client = SmsRetriever.getClient(this)
        // A matching SMS is later reported as SMS_RETRIEVED_ACTION to the receiver registered in
        // registerBroadcastReceiver.
        client.startSmsUserConsent(null)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This matches the request code used when the consent prompt is launched in onSuccess.
        if (requestCode == REQ_USER_CONSENT) {
            // If the user denies consent, nothing happens and the code must be typed by hand.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The full SMS text; the code is extracted from it with a regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }

    private fun getOtpFromMessage(message: String?) {
        // Takes the first run of 6 digits in the message
        val pattern = Pattern.compile("(|^)\\d{6}")
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            // This only fills the field; the user still has to press proceed to send the code.
            txtOtpPin.setText(matcher.group(0))
        }
    }

    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        // onSuccess receives the consent prompt intent and launches it for a result; failures are
        // ignored.
        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent) {
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {}
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Only broadcasters holding the Play services SEND permission can deliver to this
        // receiver.
        registerReceiver(smsBroadcastReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null)
    }

    override fun onStart() {
        super.onStart()
        // This is paired with the unregister in onStop, so SMS results are handled only while the
        // activity is started.
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }



    companion object {
        /**
         * These are the two securityType values; each requests an OTP in onCreate and selects the
         * branch taken in sendLoad.
         */
        const val ON_SECURITY_PIN = 1
        const val OFF_SECURITY_PIN = 2
        const val FLAG_OTP_THRESHOLD = "ThresholdOTP.FLAG_OTP_THRESHOLD"
        const val PROVIDER = "ThresholdOTP.PROVIDER"
        const val MOBILE_NO = "ThresholdOTP.MOBILE_NO"
        const val KEYWORD = "ThresholdOTP.KEYWORD"
        const val AMOUNT = "ThresholdOTP.AMOUNT"
        const val IS_SUKI = "ThresholdOTP.IS_SUKI"
        const val ACTUAL_AMOUNT = "ThresholdOTP.ACTUAL_AMOUNT"
    }

}
