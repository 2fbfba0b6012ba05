/*
 * Runs the phone OTP step of registration. On first create it asks PaymayaRegViewModel to send an
 * OTP to the number stored in PaymayaRegManager, starts a 30-second countdown that turns into a
 * resend link, and submits the typed code with verifyOTP. LiveData from the view model feeds back
 * the otp id, progress, toasts and authSuccess, which opens PaymayaEmailVerActivity or logs a
 * failure event. SMS auto-fill uses the SMS User Consent API: startSmartUserConsent arms it, a
 * receiver registered from onStart to onStop launches the consent prompt, and onActivityResult
 * copies a six-digit code into OTPmin. otpId and VERIFICATION_ID are shared by the observers,
 * click handlers and timer.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_paymaya_phone_ver.*
import org.jetbrains.anko.startActivity

class PaymayaPhoneVerActivity : AppCompatActivity(){

    private lateinit var viewModel: PaymayaRegViewModel
    private lateinit var formValidator: FormValidator
    /**
     * Built by setupDialogs, which init calls before subscribeUI registers the authProcessing
     * observer that shows and dismisses it.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Replaced with a new receiver on each onStart and unregistered in onStop.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * Holds the id from the latest send or resend; it stays empty until otp_id or resendOTPCode
     * emits, and verifyOTP gets whatever it holds.
     */
    var otpId = ""
    /**
     * Read once in init, then reused by the first OTP send and by every resend.
     */
    var VERIFICATION_ID = ""
    /**
     * Links the consent intent launched from the receiver listener to the check in
     * onActivityResult.
     */
    private val REQ_USER_CONSENT = 200


    /**
     * These intent extra keys are not read anywhere in this class.
     */
    companion object {
        const val EMAIL = "PaymayaPhoneVerActivity.EMAIL"
        const val MIN = "PaymayaPhoneVerActivity.MIN"
        const val VERIFICATIONID = "PaymayaPhoneVerActivity.VERIFICATIONID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_phone_ver)
        // The flag lets init skip the delayed OTP send when the activity is recreated from saved
        // state, while the timer and SMS consent still restart.
        this.init(savedInstanceState == null)

    }

    private fun init(firstCreate: Boolean){
        // The model is scoped to this activity, so it outlives configuration changes and its
        // LiveData replays the last values to the new observers.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        // The validator checks only the OTPmin field.
        formValidator = FormValidator(mutableListOf(OTPmin))

        setEvents()
        setToolbar()
        setupDialogs()
        subscribeUI()

        // This runs before the two PaymayaRegManager getters below.
        PaymayaRegManager.init(this)

        VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()
        println("DMS->phoneID verID->" + VERIFICATION_ID)

        // tvMIN's text is the number that every setOTP call sends.
        tvMIN.text = PaymayaRegManager.getMIN().toString()

        // On first creation only, the OTP request goes out 1.5 seconds after setup, using the
        // verification id and number read from PaymayaRegManager just above.
        if (firstCreate) Handler().postDelayed({
            viewModel.setOTP(VERIFICATION_ID,"msisdn", tvMIN.text.toString(),"registration")
        }, 1500)
        callTimer()

        firebaseAnalytics = Firebase.analytics
        // A null sender means a consent prompt can come from any SMS sender, and the resend
        // handler calls this again so the new code is also watched for.
        startSmartUserConsent()

    }
    private fun setToolbar() {
        toolbarTitle.text = "Phone Verification"
        toolbarBack.apply {
            setOnClickListener {
                // The form opens on top, and this activity is not finished.
                startActivity<PaymayaRegistrationFormActivity>()
            }
        }
        toolbarCancel.apply {
            setOnClickListener {
                // Return to the main screen, clearing the back stack
                val intent = Intent(this@PaymayaPhoneVerActivity, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
        // statusBarColor is only available from Lollipop onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen);
        }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))

    }
    private fun setEvents(){
        BtnNextPaymaya.setOnClickListener {

            // The validator runs first, and the length check below then catches a filled but short
            // code, such as "1234".
            if(!formValidator.isFormValid()) return@setOnClickListener

            if(OTPmin.length() < 6 && OTPmin.hasValue()) {
                OTPmin.error = "OTP Number must be minimum of 6 Digit"
                OTPmin.requestFocus()
                return@setOnClickListener
            }
            viewModel.verifyOTP(otpId, OTPmin.stringValue())
        }

        btnChangeMIN.setOnClickListener { startActivity<PaymayaRegistrationFormActivity>() }
    }
    private fun subscribeUI() {

        // Each new otp id removes and re-adds the authSuccess observer, so one success starts
        // PaymayaEmailVerActivity once rather than once per registered observer.
        viewModel.otp_id.observe(this, Observer { otpVal ->
            otpVal?.let {
                otpId = it

                println("DMS->reg->passPhone->otpID->" + otpId)

                viewModel.authSuccess.removeObservers(this)
                viewModel.authSuccess.observe(
                    this,
                    Observer { success ->
                        success?.let {
                            if (it) {
                                firebaseAnalytics.logEvent("paymaya_phoneverification") {
                                    param("min", tvMIN.text.toString())
                                    // This branch runs only when the value is true, so that is
                                    // what gets logged.
                                    param("isSuccess", viewModel.authSuccess.value.toString())
                                }

                                startActivity<PaymayaEmailVerActivity>()
                            }else{
                                firebaseAnalytics.logEvent("paymaya_phoneverificationFailed") {}
                            }
                        }
                    }
                )
            }
        })

        viewModel.resendOTPCode.observe(this, Observer { codeVal ->
            codeVal?.let {
                // A resent code's id replaces the old one, so the next verify uses the newest id.
                otpId = it
            }
        })

        viewModel.authProcessing.observe(
            this,
            Observer { inProgress ->
                inProgress?.let {
                    if (it) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                }
            }
        )

        viewModel.toastMessage.observe(
            this,
            Observer { message ->
                message?.let {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
    /**
     * This counts down 30 seconds, ticking once per second. Values under ten are padded, so
     * 5000 ms left shows "00:05".
     */
    val timer: CountDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the milliseconds, so 12999 ms left shows "00:12".
            OTPtimerInPhone.text = String.format("00:%02d", millisUntilFinished / 1000)
        }

        override fun onFinish() {
            OTPtimerWordInPhone.visibility = View.GONE

            OTPtimerInPhone.text = "Resend Code"
            OTPtimerInPhone.setTextColor(Color.parseColor("#0993fc"))
            OTPtimerInPhone.setOnClickListener {
                // The listener is cleared first, so each finished countdown allows a single resend
                // tap.
                OTPtimerInPhone.setOnClickListener(null)
                Toast.makeText(this@PaymayaPhoneVerActivity.applicationContext, "Resend OTP", Toast.LENGTH_SHORT).show()
                OTPtimerWordInPhone.visibility = View.VISIBLE
                // This restarts the same timer and sets the text color back to black.
                callTimer()

                startSmartUserConsent()
                viewModel.setOTP(VERIFICATION_ID,"msisdn", tvMIN.text.toString(),"registration")
            }
        }
    }
    fun callTimer(){
        timer.start()
        OTPtimerInPhone.setTextColor(Color.parseColor("#000000"))
    }
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
    internal fun startSmartUserConsent() {
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            // A declined prompt or missing data leaves OTPmin unchanged.
            if ((resultCode == RESULT_OK) && (data != null)) {
                //That gives all message to us. We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }
    private fun getOtpFromMessage(message: String?) {
        // This will match any 6 digit number in the message
        val optPattern = Pattern.compile("(|^)\\d{6}");
        message.let {
            // Only the first match is used, and group(0) is the whole six-digit run: "code 123456
            // sent" fills OTPmin with "123456".
            val matcher = optPattern.matcher(message)
            if (matcher.find()) {
                findViewById<EditText>(R.id.OTPmin).setText(matcher.group(0))
            }
        }
    }
    private fun registerBroadcastReceiver(){
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver?.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent) {
                // Launching the consent intent shows the system prompt, and its result comes back
                // to onActivityResult with REQ_USER_CONSENT.
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {

            }
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits delivery to broadcasters holding that permission.
        registerReceiver(smsBroadcastReceiver,intentFilter, SmsRetriever.SEND_PERMISSION, null)

    }

    override fun onStart() {
        super.onStart()
        // Registering here pairs with the unregister in onStop, so the receiver is live only while
        // the activity is started.
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    override fun onDestroy() {
        // Cancelling stops ticks and onFinish from touching views after the activity is destroyed.
        timer.cancel()
        super.onDestroy()
    }
}
