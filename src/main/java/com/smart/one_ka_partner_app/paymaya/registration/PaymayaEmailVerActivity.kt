/*
 * Runs the email one-time-code step of registration. On first creation it reads the verification
 * ID and email from PaymayaRegManager, asks the view model to send a code, and starts a 30-second
 * countdown. When the countdown ends, the timer label becomes a resend link. View model LiveData
 * supplies the OTP id, and the Next button sends that id with the typed code; success logs an
 * analytics event and opens PaymayaDataPrivacyActivity. The observers deliver only once the
 * activity has started, by which time setupDialogs has built progressDialog.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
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

import kotlinx.android.synthetic.main.activity_paymaya_email_ver.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PaymayaEmailVerActivity : AppCompatActivity() {
  private lateinit var progressDialog: MaterialDialog
  private lateinit var formValidator: FormValidator
  private lateinit var firebaseAnalytics: FirebaseAnalytics

  private var otpIDEmail = ""
  private var restored = false

  private lateinit var viewModel: PaymayaRegViewModel
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_paymaya_email_ver)
    // A non-null bundle means the activity was recreated, for example after rotation, so the code
    // is not sent again.
    restored = savedInstanceState != null
    init()
    setEvents()
    setToolbar()
    subscribeUI()
    setupDialogs()
  }
  
  private fun init() {
    // Scoped to this activity, so the view model and its LiveData survive configuration changes.
    viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
    // The validator checks only the code field, not the change-email field.
    formValidator = FormValidator(
        mutableListOf(
            OTPcodeEmail
        )
    )

    // Must run before the getters below read the stored registration data.
    PaymayaRegManager.init(this)

    regVerificationID = PaymayaRegManager.getVerificationID().toString()

    tvEmail.text = PaymayaRegManager.getEmail().toString()

    // Prefills the hidden change-email field, so a resend targets the stored email unless the user
    // replaces it.
    OTPChangeEmail.setText(PaymayaRegManager.getEmail().toString())
    if (!restored) viewModel.setOTPEmailver(regVerificationID, "email", "registration", tvEmail.text.toString())
    // Runs even after recreation, so the countdown starts again from 30 seconds.
    callTimer()
    firebaseAnalytics = Firebase.analytics

  }
  
  private fun setToolbar() {
    toolbarTitle.text = "Email Verification"

    toolbarBack.setOnClickListener {
      startActivity<PaymayaPhoneVerActivity>()
    }
    toolbarCancel.setOnClickListener {
      // Return to the main screen, clearing the registration flow from the back stack
      val intent = Intent(this, NavigationActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      startActivity(intent)
      finish()
    }
    supportActionBar?.apply {
      setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.apply {
        statusBarColor = ContextCompat.getColor(this@PaymayaEmailVerActivity, R.color.colorPaymayaGreen)
      }
    }
  }

  // 30 second countdown before the code can be resent
  val timer = object : CountDownTimer(30000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
      // For example, 12,400 ms remaining gives 12 and shows "00:12".
      OTPtimerInPhone.setText(String.format("00:%02d", millisUntilFinished / 1000))
    }

    // Turns the timer label into a resend link; callTimer removes the link again when the
    // countdown restarts.
    override fun onFinish() {
      OTPtimerWordInPhone.visibility = View.GONE
      OTPtimerInPhone.text = "Resend Code"
      OTPtimerInPhone.setTextColor(Color.parseColor("#0993fc"))
      OTPtimerInPhone.setOnClickListener {
        // This is empty after btnChangeEmail clears the field and nothing has been typed yet.
        if (OTPChangeEmail.stringValue() == "") {
          OTPChangeEmail.error = "Email Required"
          OTPChangeEmail.requestFocus()
          return@setOnClickListener
        } else {
          applicationContext.toast("Resend OTP")
          OTPtimerWordInPhone.visibility = View.VISIBLE
          // Restarting first removes the click listener, so repeated taps cannot resend until the
          // next countdown ends.
          callTimer()
          viewModel.setOTPEmailver(regVerificationID, "email", "registration", OTPChangeEmail.stringValue())
        }
      }
    }
  }

  private var regVerificationID = ""
  private fun setEvents() {
    BtnNextPaymaya.setOnClickListener {
      if(!formValidator.isFormValid()) return@setOnClickListener
      // The 4-digit minimum applies to every submitted code.
      if(OTPcodeEmail.length() < 4) {
        OTPcodeEmail.error = "OTP Number must be minimum of 4 Digit"
        OTPcodeEmail.requestFocus()
        return@setOnClickListener
      }
      // otpIDEmail stays empty until Email_otp_id or resendOTPCode emits.
      viewModel.verifyOTP(otpIDEmail, OTPcodeEmail.stringValue())
    }
    btnChangeEmail.setOnClickListener {
      // Later resends read this field, so clearing it makes the user enter the new address.
      OTPChangeEmail.setText("")
      OTPChangeEmail.visibility = View.VISIBLE
      emailTextLayout.visibility = View.GONE
    }
  }
  
  private fun subscribeUI() {
    viewModel.Email_otp_id.observe(this, Observer { data ->
      data?.let {
        otpIDEmail = it
      }
    })
    // Both the first send and any resend overwrite the same id, so verification always uses the
    // latest code.
    viewModel.resendOTPCode.observe(this, Observer { data ->
      data?.let {
        otpIDEmail = it
      }
    })

    viewModel.authProcessingEmailOTP.observe(this, Observer { processing ->
      processing?.let {
        if(it) {
          progressDialog.show()
        } else {
          progressDialog.dismiss()
        }
      }
    })
    // Both processing flags drive the same dialog, and whichever emits last decides whether it is
    // shown.
    viewModel.authProcessing.observe(this, Observer { processing ->
      processing?.let {
        if(it) {
          progressDialog.show()
        } else {
          progressDialog.dismiss()
        }
      }
    })
    // Only an exact true navigates; false or null does nothing.
    viewModel.authSuccess.observe(this, Observer { success ->
      if(success == true) {
        firebaseAnalytics.logEvent("paymaya_emailverification") {
          param("isSuccess", viewModel.authSuccess.value.toString())
        }
        startActivity<PaymayaDataPrivacyActivity>()
      }
    })
    viewModel.toastMessage.observe(this, Observer { msg ->
      msg?.let {
        this.toast(it)
      }
    })


  }

  fun callTimer(){
    timer.start()
    // Until onFinish sets it again, the label cannot be tapped, and it is drawn in black.
    OTPtimerInPhone.setOnClickListener(null)
    OTPtimerInPhone.setTextColor(Color.parseColor("#000000"))
  }

  override fun onDestroy() {
    // Stops further ticks and onFinish from touching views after the activity is destroyed.
    timer.cancel()
    super.onDestroy()
  }
  
  private fun setupDialogs() {
    // Because it cannot be cancelled, it stays up until a processing flag emits false.
    progressDialog = MaterialDialog.Builder(this)
        .content("Please wait..")
        .progress(true, 0)
        .cancelable(false)
        .build()
  }
  
  companion object {
    const val EMAIL = "PaymayaEmailVerActivity.EMAIL"
    const val Min = "PaymayaEmailVerActivity.Min"
    const val VERIFICATIONID = "PaymayaEmailVerActivity.VERIFICATIONID"
  }
}
