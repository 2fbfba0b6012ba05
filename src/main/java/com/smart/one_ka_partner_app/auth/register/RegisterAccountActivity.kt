/*
 * Collects an optional email and a password for registration, checks them, and then either opens
 * the OTP screen directly or first sends and verifies an email OTP. `init` reads the `RegData`
 * passed in the intent, builds the validator and dialogs, wires the listeners and subscribes to
 * the view model. Password edits rescore `pwStrCtr` and remove some characters, and the next
 * button reads that score. Pressing next runs the checks in a fixed order, copies the fields into
 * `regData`, logs an analytics event and then branches on whether an email was entered. The email
 * branch swaps layouts, sets `isFromOTPemail`, which both back paths read, and starts a 30-second
 * resend timer. The email-OTP success observer then opens `AuthBaseActivity` with `regData`.
 */
package com.smart.one_ka_partner_app.auth.register

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.AuthBaseActivity
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.LocationData
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.utils.FormValidator

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_register_acc.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RegisterAccountActivity : ChildActivity() {
    private lateinit var viewModel: RegisterViewModel

    /**
     * Filled in by the next button and handed to `AuthBaseActivity` in both branches, so those
     * fields must be set before either launch.
     */
    private lateinit var regData: RegData
    /**
     * Shared by both processing observers and the email-OTP failure branch, so whichever fires
     * last decides whether it is shown.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var formValidator: FormValidator
    /**
     * True only while the email-OTP layout is visible; back handling then restores the initial
     * layout instead of leaving the screen.
     */
    private var isFromOTPemail = false
    private var retCode: String? = null
    private var min: String? = null
    val TAG = RegisterAccountActivity::class.java.simpleName
    /**
     * Score from -4 to 4, rebuilt on each password edit: each of the four categories adds 1 if
     * present and subtracts 1 if absent. For example, "abcdEF12" has a digit, an uppercase and a
     * lowercase letter but no special character, so it scores 1+1+1-1 = 2.
     */
    private var pwStrCtr = 0
    private var retList: List<LocationData> = mutableListOf<LocationData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_acc)
        firebaseAnalytics = Firebase.analytics

        init()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        // Throws if the extra is absent or is not a `RegData`, because the cast is not a safe
        // cast.
        regData = intent.getSerializableExtra("RegisterFormActivity.REG_MODEL") as RegData
        // Only the two password fields are given to the validator; the email is checked separately
        // so it can stay empty.
        formValidator = FormValidator(
            mutableListOf(
                passwordText,
                confPasswordText
            )
        )
        setDialogs()
        setToolbar()
        setEvents()
        setValues()
        subscribeUI()
        // Disabled so the user cannot tick them; they only display what `validatePassword` found.
        checkboxA.isEnabled = false
        checkboxB.isEnabled = false
        checkboxC.isEnabled = false
        checkboxD.isEnabled = false
    }

    private fun subscribeUI() {
        // Both processing flags drive the same progress dialog.
        viewModel.authProcessingEmailOTP.observe(this, Observer {
            it?.let {
                if (it) progressDialog.show()
                else progressDialog.dismiss()
            }
        })

        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it) progressDialog.show()
                else progressDialog.dismiss()
            }
        })

        // `regData` was filled before the OTP was requested, so the next screen receives the
        // entered email and password.
        viewModel.authSuccessEmailOTP.observe(this, Observer {
            it?.let {
                if (it) {
                    startActivity<AuthBaseActivity>("OtpFragment.EXTRA_PROFILE" to regData)
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                toast(it)
            }
        })
    }

    private fun setValues() {
        info.text =
            Html.fromHtml("Password length should be <font><b>minimum of eight (8) characters</b></font> and should contain characters from three out of the four categories:")
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun setToolbar() {
        toolbarTitle.text = "Register your account details"
        toolbarBack.setOnClickListener {
            if (isFromOTPemail) {
                layoutInitial.visibility = View.VISIBLE
                layoutOTPemail.visibility = View.GONE
                isFromOTPemail = false
            } else {
                onBackPressed()
            }
        }
    }

    private fun setEvents() {
        // On `ACTION_UP` this drops focus from the email field and consumes the event by returning
        // true; every other action returns false and is not consumed.
        svRegister.setOnTouchListener(View.OnTouchListener { v, event ->

            if (event!!.action == MotionEvent.ACTION_UP) {
                Log.d(TAG, "ACTION DOWN")
                emailText.clearFocus()
                // return true in this event listener
                return@OnTouchListener true
            }

            // return false in others
            false
        })

        emailText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // An empty field also gets the error, because `isValidEmail` returns false for empty
            // text.
            override fun afterTextChanged(s: Editable?) {
                if (!isValidEmail(s.toString())) {
                    emailText.error = "Invalid Email"
                }
            }
        })

        passwordText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // `validatePassword` may call `setText`, which fires this watcher again with the
            // cleaned text, so the score always ends up computed from the final text.
            override fun onTextChanged(password: CharSequence?, start: Int, before: Int, count: Int) {
                validatePassword(password.toString())
            }
        })

        confPasswordText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(password: CharSequence?, start: Int, before: Int, count: Int) {
                validateNewPassword(password.toString())
            }
        })

        nextBtn.setOnClickListener {
            // The checks run in order: validator, length, strength, match, then email format. The
            // first failure sets an error, moves focus to that field and stops the handler.
            if (!formValidator.isFormValid()) return@setOnClickListener

            if (passwordText.length() < 8 && passwordText.hasValue()) {
                passwordText.error = "Password must be minimum of 8 characters"
                passwordText.requestFocus()
                return@setOnClickListener
            }

            // Below 2 means fewer than three categories: three present gives 2, two present gives
            // 0. `length() > 7` leaves short passwords to the length check above.
            if (pwStrCtr < 2 && passwordText.length() > 7 && passwordText.hasValue()) {
                passwordText.error = "Password is invalid"
                passwordText.requestFocus()
                return@setOnClickListener
            }

            if (passwordText.stringValue() != confPasswordText.stringValue()) {
                confPasswordText.error = "Confirm Password must match Password"
                confPasswordText.requestFocus()
                return@setOnClickListener
            }

            // The email is optional, so empty text skips the format check and takes the direct
            // branch below.
            if (emailText.stringValue().isNotEmpty() && !isValidEmail(emailText.stringValue())) {
                emailText.error = "Invalid Email"
                emailText.requestFocus()
                return@setOnClickListener
            }

            regData.email = emailText.stringValue()
            regData.password = passwordText.stringValue()
            regData.passwordConfirmation = confPasswordText.stringValue()

            // `isSuccess` is the result of running the validator again at this point, logged as a
            // string.
            firebaseAnalytics.logEvent("register_kapp_account") {
                param("isSuccess", formValidator.isFormValid().toString())
            }

            // With no email the OTP flow is skipped. Otherwise an OTP is requested, the OTP layout
            // is shown and the resend countdown starts.
            if (emailText.stringValue().isEmpty()) {
                startActivity<AuthBaseActivity>("OtpFragment.EXTRA_PROFILE" to regData)
            } else {
                viewModel.requestEmailOTPreg(emailText.stringValue())

                layoutInitial.visibility = View.GONE
                layoutOTPemail.visibility = View.VISIBLE
                isFromOTPemail = true

                callTimer()
            }
        }

        BtnNextOTP.setOnClickListener {
            // Sends the current email and code; the result arrives through the
            // `authSuccessEmailOTP` and `toastMessage` observers.
            viewModel.verifyEmailOTPreg(emailText.stringValue(), OTPcodeEmail.stringValue())
        }
    }

    /**
     * Runs 30 s with 1 s ticks, showing whole seconds left. For example, 29500 ms gives 29500/1000
     * = 29, shown as "00:29". The label stays disabled and grey until the countdown finishes.
     */
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            lblResendOtp.text = String.format("00:%02d", millisUntilFinished / 1000)
            lblResendOtp.setEnabled(false)
            lblResendOtp.setTextColor(Color.parseColor("#565656"))
        }

        override fun onFinish() {
            lblResendOtp.setEnabled(true)
            lblResendOtp.text = "here"
            lblResendOtp.setTextColor(Color.parseColor("#00A259"))

            // A new listener is attached each time the countdown finishes. Clicking it restarts
            // the countdown and requests another OTP for the current email text.
            lblResendOtp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    toast(resources.getString(R.string.resend_otp_prompt))
                    callTimer()
                    viewModel.requestEmailOTPreg(emailText.stringValue())
                }
            })

        }
    }

    fun callTimer() {
        timer.start()
    }

    /**
     * Empty text returns false before the regex runs; otherwise the whole text must match
     * Android's `EMAIL_ADDRESS` pattern.
     */
    fun isValidEmail(target: CharSequence): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    private fun validatePassword(password: String) {
        pwStrCtr = 0
        // Placed inside a character class below: `\[` and `\]` are literal brackets, and the
        // trailing `-` is literal because it comes last.
        val specials = """!@#$%&*()_+=|<>?{}\[\]~-"""
        val UpperCasePatten = Pattern.compile("[A-Z]")
        val LowerCasePatten = Pattern.compile("[a-z]")
        val DigitCasePatten = Pattern.compile("[0-9]")
        val SpecialCasePatten = Pattern.compile("[$specials]")

        // Checkbox mapping is A digit, B uppercase, C lowercase, D special; `find()` only needs
        // one match anywhere in the text.
        checkboxA.isChecked = DigitCasePatten.matcher(password).find()
        checkboxB.isChecked = UpperCasePatten.matcher(password).find()
        checkboxC.isChecked = LowerCasePatten.matcher(password).find()
        checkboxD.isChecked = SpecialCasePatten.matcher(password).find()

        // The score is taken from the text before any characters are removed below; the watcher's
        // next call rescores the cleaned text.
        pwStrCtr = if (checkboxA.isChecked) pwStrCtr.plus(1) else pwStrCtr.minus(1)
        pwStrCtr = if (checkboxB.isChecked) pwStrCtr.plus(1) else pwStrCtr.minus(1)
        pwStrCtr = if (checkboxC.isChecked) pwStrCtr.plus(1) else pwStrCtr.minus(1)
        pwStrCtr = if (checkboxD.isChecked) pwStrCtr.plus(1) else pwStrCtr.minus(1)

        // Spaces are always removed, and the cursor is moved to the end after each `setText`.
        if (password.contains(" ")) {
            passwordText.setText(passwordText.text.toString().replace(" ", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        }
        // Only the first matching character type in this chain is removed per call, taken from the
        // field's current text. Each `setText` fires the watcher again, which removes the next
        // type. For example, "a:b;" loses ":" to become "ab;", and the next call removes ";".
        if (password.contains(":")) {
            passwordText.setText(passwordText.text.toString().replace(":", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains(";")) {
            passwordText.setText(passwordText.text.toString().replace(";", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains(",")) {
            passwordText.setText(passwordText.text.toString().replace(",", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains("\\")) {
            passwordText.setText(passwordText.text.toString().replace("\\", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains("\"")) {
            passwordText.setText(passwordText.text.toString().replace("\"", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains("\'")) {
            passwordText.setText(passwordText.text.toString().replace("\'", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        } else if (password.contains("/")) {
            passwordText.setText(passwordText.text.toString().replace("/", ""))
            passwordText.text?.let { passwordText.setSelection(it.length) }
        }
    }

    /**
     * Removes the same characters from the confirmation field as `validatePassword` does, without
     * scoring; it re-enters through its own watcher in the same way.
     */
    private fun validateNewPassword(password: String) {
        if (password.contains(" ")) {
            confPasswordText.setText(confPasswordText.text.toString().replace(" ", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        }
        if (password.contains(":")) {
            confPasswordText.setText(confPasswordText.text.toString().replace(":", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains(";")) {
            confPasswordText.setText(confPasswordText.text.toString().replace(";", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains(",")) {
            confPasswordText.setText(confPasswordText.text.toString().replace(",", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains("\\")) {
            confPasswordText.setText(confPasswordText.text.toString().replace("\\", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains("\"")) {
            confPasswordText.setText(confPasswordText.text.toString().replace("\"", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains("\'")) {
            confPasswordText.setText(confPasswordText.text.toString().replace("\'", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        } else if (password.contains("/")) {
            confPasswordText.setText(confPasswordText.text.toString().replace("/", ""))
            confPasswordText.text?.let { confPasswordText.setSelection(it.length) }
        }
    }

    override fun onDestroy() {
        // Cancelling stops further tick or finish callbacks from touching the views after this
        // activity is destroyed.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Same handling as the toolbar back button: from the OTP layout it returns to the form instead
     * of closing the activity.
     */
    override fun onBackPressed() {
        if (isFromOTPemail) {
            layoutInitial.visibility = View.VISIBLE
            layoutOTPemail.visibility = View.GONE
            isFromOTPemail = false
        } else {
            super.onBackPressed()
        }
    }

}
