/*
 * Runs the email-code step of a forgot-password flow. On first creation it asks the view model for
 * a reset code and starts a 30-second countdown. When Next is tapped, it checks the entered code
 * and sends it, together with the stored code id, to the view model for verification. The view
 * model's LiveData then drives the screen: the code id fills otpID, the reset token is saved
 * through PaymayaRegManager, two processing flags show or hide one shared progress dialog, and a
 * success flag opens PaymayaResetPasswordActivity. init must run before subscribeUI and setEvents,
 * because both use viewModel and formValidator.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.FormValidator
import org.jetbrains.anko.startActivity

class PaymayaEmailVerForgotActivity : AppCompatActivity() {
    private lateinit var progressDialog: MaterialDialog
    lateinit var viewModel: PaymayaRegViewModel
    /**
     * Empty until the otpid observer fills it; forgotverifyotp receives whatever value it holds at
     * the moment Next is tapped.
     */
    private var otpID = ""
    /**
     * Set from forgotpasswordtoken and also persisted at once, so the reset-password screen can
     * read it from PaymayaRegManager instead of from this activity.
     */
    private var forgot_password_token=""
    private lateinit var formValidator: FormValidator


    // 30-second countdown; when it ends, the timer label becomes a "Resend Code" link
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Seconds are zero-padded, so 9 seconds left shows "00:09".
            findViewById<TextView>(R.id.OTPtimerInPhone).text=String.format("00:%02d", millisUntilFinished / 1000)
        }
        override fun onFinish() {
            findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility= View.GONE
            findViewById<TextView>(R.id.OTPtimerInPhone).text = "Resend Code"
            findViewById<TextView>(R.id.OTPtimerInPhone).setTextColor(Color.parseColor("#0993fc"))
            // A click restarts the 30 seconds, asks for a new code and detaches the listener
            // until the countdown ends again.
            findViewById<TextView>(R.id.OTPtimerInPhone).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Toast.makeText(applicationContext, "Resend OTP", Toast.LENGTH_SHORT).show()
                    findViewById<TextView>(R.id.OTPtimerInPhone).setOnClickListener(null)
                    findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility=View.VISIBLE
                    callTimer()
                    viewModel.sendresetotp()

                }

            })
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_email_ver_forgot)
        init()
        // A code is requested only on first creation, so a recreated activity does not trigger a
        // second send. The countdown still restarts from 30 seconds at callTimer below.
        if (savedInstanceState == null) viewModel.sendresetotp()
        setToolbar()
        subscribeUI()
        setEvents()
        // The dialog is built after the observers are registered. This is fine because LiveData
        // delivers values only once the activity is started, after onCreate returns.
        setupDialogs()
        callTimer()
    }

    /**
     * Cancelling stops onTick and onFinish from running and touching views after the activity is
     * gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        PaymayaRegManager.init(this)
        AccountManager.init(this)
        // Only the OTP field is validated here. The minimum-length check is done separately in
        // setEvents.
        formValidator = FormValidator(
                mutableListOf(
                        findViewById<EditText>(R.id.OTPcodeEmail)
                )
        )
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).setText("Email Verification")
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }
        // Clearing the task makes NavigationActivity the new root, so the back key cannot return
        // to this flow.
        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this.startActivity(intent)
            this.finish()
        }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(this.getResources().getColor(R.color.colorPaymayaGreen)))

        // statusBarColor is only available from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }

    private fun setEvents() {
        // The validator check runs first. The length check only runs on a form the validator
        // accepted.
        findViewById<Button>(R.id.BtnNextPaymaya).setOnClickListener {
            if (! formValidator.isFormValid()) return@setOnClickListener
            // Codes shorter than 4 digits are rejected before sending.
            if(findViewById<EditText>(R.id.OTPcodeEmail).length()<4){
                findViewById<EditText>(R.id.OTPcodeEmail).error="OTP Number must be minimum of 4 Digit"
                findViewById<EditText>(R.id.OTPcodeEmail).requestFocus()
                return@setOnClickListener
            }
            else{ viewModel.forgotverifyotp(otpID,findViewById<EditText>(R.id.OTPcodeEmail).stringValue()) }



        }
    }

    private fun subscribeUI() {
        viewModel.otpid.observe(
                this,
                Observer { it ->
                    it?.let  {
                        otpID = it
                        Log.v("otpcodeviemwodel",otpID)
                    }
                })

        viewModel.forgotpasswordtoken.observe(
                this,
                Observer { it ->
                    it?.let  {
                        forgot_password_token = it
                        PaymayaRegManager.savepaymaya_forgotpasswor_token(forgot_password_token)
                    }
                })

        // Both processing flags drive the same dialog, so the latest value from either one
        // decides. For example, a false from processingotp hides the dialog even while
        // authProcessing is still true.
        viewModel.processingotp.observe(
                this,
                Observer { it ->
                    it?.let {
                        if (it) progressDialog.show() else progressDialog.dismiss()
                    }
                }
        )

        viewModel.authProcessing.observe(
                this,
                Observer { it ->
                    it?.let {
                        if (it) progressDialog.show() else progressDialog.dismiss()
                    }
                }
        )

        viewModel.authSuccess.observe(
                this,
                Observer {
                    // Null and false are ignored. This activity is not finished, so back from the
                    // reset screen returns here.
                    if (it != null && it){

                        PaymayaEmailVerForgotActivity@ this.startActivity<PaymayaResetPasswordActivity>()

                    }
                }
        )

        viewModel.toastMessage.observe(
                this,
                Observer {
                    it?.let {
                        val toast = Toast.makeText(this,it, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
        )

        viewModel.email.observe(
                this,
                Observer {
                    it?.let {
                        findViewById<TextView>(R.id.tvEmail).text = it
                    }
                }
        )

    }
    /**
     * Calling start on the running timer restarts it at 30 seconds. Setting the colour to black
     * undoes the blue that onFinish applies. Called from onCreate and from the resend click.
     */
    fun callTimer() {
        timer.start()
        findViewById<TextView>(R.id.OTPtimerInPhone).setTextColor(Color.parseColor("#000000"))

    }






    private fun setupDialogs() {
        // Indeterminate and not cancelable, so only the processing observers can close it.
        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }


}
