/*
 * Collects the first name, last name, mobile number, email and password for a PayMaya
 * registration, checks them in stages and passes them to PaymayaRegViewModel.setRegister. onCreate
 * runs init, which wires the listeners, builds the dialogs, subscribes to both view models and
 * then fills the fields from PaymayaRegManager and the logged-in Profile. The outcome comes back
 * through LiveData observers. A verification_id emission arms an authSuccess observer that saves
 * the entered values and opens phone verification, while errorCodeCheckReg sends error codes to
 * dialogs or toasts. One progress dialog serves both the access-token flag and the registration
 * flag.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_paymay_registration_form.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PaymayaRegistrationFormActivity : AppCompatActivity() {
    private lateinit var viewModel: PaymayaRegViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Read from PaymayaRegManager in init; its only use is deciding whether the email field gives
     * up focus.
     */
    private var EMAIL = ""
    private lateinit var formValidator: FormValidator
    /**
     * Rebuilt from zero on every password change: plus one for each ticked strength checkbox and
     * minus one for each unticked one, so it stays between -5 and 5.
     */
    private var pwStrCtr: Int = 0
    private lateinit var progressDialog: MaterialDialog
    private lateinit var regPasswordTips: MaterialDialog
    private lateinit var regExistingAccount: MaterialDialog
    /**
     * Built again on every call to dialog(), so each known error code gets a new dialog instance.
     */
    private lateinit var errodialog: MaterialDialog
    private lateinit var instructionDialog: MaterialDialog
    private lateinit var paymayaViewModel: PaymayaViewModel
    private lateinit var profile: Profile
    /**
     * Filled from viewModel.verification_id before the authSuccess observer reads it and saves it.
     */
    var verificationID = ""
    private lateinit var sessionManager: SessionManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymay_registration_form)
        init()
    }

    private fun init() {
        // Both view models come from this activity's ViewModelProvider, so they outlive
        // configuration changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        paymayaViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        val list = mutableListOf(
                tvFname,
                tvLname,
                tvMIN,
                tvPassword,
                tvEmail
        )
        // The validator's check over these five fields is the first gate in the Next button
        // handler.
        formValidator = FormValidator(list)

        // setupDialogs must run before any observer that subscribeUI adds can fire, because those
        // observers show the lateinit progressDialog.
        setEvents()
        setToolbar()
        setupDialogs()
        subscribeUI()
        setMobileNumberInput()

        PaymayaRegManager.init(this)
        // The saved MIN is only a first value; the profile's mobile number below replaces it, and
        // the prefix watcher is already attached at this point.
        tvMIN.setText(PaymayaRegManager.getMIN().toString())

        EMAIL = PaymayaRegManager.getEmail().toString()
        // A blank saved email leaves the email field without focus.
        if (EMAIL.isBlank() || EMAIL.isEmpty() || EMAIL == "") {
            tvEmail.clearFocus()
        }

        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser

        tvFname.setText(profile.firstName)
        tvLname.setText(profile.lastName)
        tvMIN.setText(profile.mobile)
        // The mobile field is locked to the profile number, and the checkboxes are disabled so
        // they only show what validatePassword finds, not what the user taps.
        tvMIN.isEnabled = false
        checkboxA.isEnabled = false
        checkboxB.isEnabled = false
        checkboxC.isEnabled = false
        checkboxD.isEnabled = false
        // Only the authSuccess observer uses this instance, to log the registration event.
        firebaseAnalytics = Firebase.analytics
    }

    /**
     * Back does not return to the previous screen; it restarts PaymayaInitialRegistrationActivity
     * in a new task, which clears the back stack.
     */
    override fun onBackPressed() {

        val intent = Intent(this, PaymayaInitialRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        finish()
    }

    /**
     * The toolbar back button opens the initial registration screen without finishing this one.
     * Cancel clears the task and goes to NavigationActivity.
     */
    private fun setToolbar() {
        toolbarTitle.text = "Registration"
        toolbarBack.setOnClickListener {
            startActivity<PaymayaInitialRegistrationActivity>()
        }
        toolbarCancel.setOnClickListener {
            val intent = Intent(this@PaymayaRegistrationFormActivity, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(this.resources.getColor(R.color.colorPaymayaGreen)))
        // Window.statusBarColor needs API 21, which is why the call is behind the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }

    /**
     * Shows the error dialog for the known registration codes. Its first title goes to
     * LoginPaymaya with INITIAL_LOGIN and finishes this activity. Its second title swaps to the
     * instructions dialog. Closing or dismissing the instructions in any way shows the error
     * dialog again, so the user moves between the two until they pick login.
     */
    fun dialog() {

        errodialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_paymayaerrorspiel, false)
                .dismissListener { }
                .cancelable(false)
                .build()

        errodialog.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            errodialog.dismiss()
        }

        errodialog.findViewById<TextView>(R.id.label_spiel_title_1).setOnClickListener {
            errodialog.dismiss()
            startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.INITIAL_LOGIN)
            finish()
        }

        errodialog.findViewById<TextView>(R.id.label_spiel_title_2).setOnClickListener {
            errodialog.dismiss()
            // instructionDialog is assigned later in this same call, which is still before any
            // click on the shown dialog can run.
            instructionDialog!!.show()
        }

        errodialog.show()


        instructionDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_paymaya_change_registration, false)
                .dismissListener {
                    // Any dismissal of the instructions reopens the error dialog, not only the
                    // close button.
                    instructionDialog!!.dismiss()
                    errodialog.show()
                }
                .build()

        instructionDialog.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            instructionDialog!!.dismiss()
            errodialog.show()
        }
    }

    private fun setEvents() {

        tvShowPass.setOnClickListener {
            tvShowPass.visibility = View.GONE
            tvHide.visibility = View.VISIBLE
            // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), which
            // shows the characters.
            tvPassword.inputType = 145
        }
        tvHide.setOnClickListener {
            tvShowPass.visibility = View.VISIBLE
            tvHide.visibility = View.GONE
            // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), which hides the
            // characters again.
            tvPassword.inputType = 129

        }
        // Sets the country prefix that setMobileNumberInput later guards from being deleted.
        tvMIN.setText("+63")

        // Each check below stops the handler at the first failure, sets an error or a toast, and
        // does not call setRegister.
        BtnNextPaymaya.setOnClickListener {

            if (!formValidator.isFormValid()) return@setOnClickListener


            if (tvFname.length() < 1) {
                if (tvFname.hasValue()) {
                    tvFname.error = "Required Field"
                    tvFname.requestFocus()
                    return@setOnClickListener
                }
            }

            if (tvLname.length() < 1) {
                if (tvLname.hasValue()) {
                    tvLname.error = "Required Field"
                    tvLname.requestFocus()
                    return@setOnClickListener
                }
            }
            // This only applies to non-empty passwords under 8 characters. isValidPassword needs 8
            // or more, so any of those fails; for example "Ab1!" (4 characters) shows the toast.
            if (tvPassword.length() < 8) {
                if (tvPassword.hasValue()) {
                    if (!isValidPassword(tvPassword.stringValue())) {
                        Toast.makeText(this, "Password must be minimum of 8 characters", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
            }
            // 13 characters is the "+63" prefix plus ten digits, as in "+639171234567".
            if (tvMIN.length() < 13) {
                if (tvMIN.hasValue()) {
                    tvMIN.error = "Cellphone Number must be minimum of 13 Digit"
                    tvMIN.requestFocus()
                    return@setOnClickListener
                }
            }
            // Only emails shorter than 4 characters are tested here, and a failed test returns
            // with no message shown.
            if (tvEmail.length() < 4) {
                if (tvEmail.hasValue()) {
                    if (!isValidEmail(tvEmail.stringValue())) {
                        return@setOnClickListener

                    }
                }
            }
            val password = tvPassword.stringValue()
            // An exact, case-sensitive match against a fixed list of common passwords. "Password"
            // with a capital P is not caught.
            if (password == "password" || password == "password1" || password == "123456789" || password == "12345678" || password == "sunshine" || password == "iloveyou" || password == "qwerty123" || password == "basketball" || password == "!@#$%^&*" || password == "aa123456") {
                Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT).show()
            } else {

                // Nothing comes back from this call directly; the result arrives through the
                // verification_id, authSuccess and errorCodeCheckReg observers.
                viewModel.setRegister(
                        tvFname.stringValue(),
                        tvLname.stringValue(),
                        tvMIN.stringValue(),
                        tvEmail.stringValue(),
                        tvPassword.stringValue()
                )

            }

        }


        tvPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs again on every edit, including the edits validatePassword makes itself through
            // setText.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    validatePassword(s.toString())
                }
            }
        })

    }

    private fun subscribeUI() {
        // Both dialogs are built once here. regExistingAccount is shown for code NEG0003;
        // regPasswordTips is only given a close handler.
        regPasswordTips = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_reg_pass_tips, false)
                .dismissListener { }
                .build()
        regExistingAccount = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_paymaya_check_reg, false)
                .dismissListener { }
                .build()
        // Both buttons hide the dialog, open another screen and finish this activity: one opens
        // account conversion, the other opens login with LOGIN_DASHBOARD.
        regExistingAccount.findViewById<Button>(R.id.regPaymayaNegosyo).setOnClickListener {
            regExistingAccount.hide()
            startActivity<PaymayaRegConvertAccountStep>()
            finish()
        }

        regExistingAccount.findViewById<Button>(R.id.btnLoginPaymaya).setOnClickListener {
            regExistingAccount.hide()
            startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_DASHBOARD)
            finish()
        }

        regPasswordTips.findViewById<TextView>(R.id.regTipsExit).setOnClickListener {
            regPasswordTips.dismiss()
        }

        // Asks for the access token first; when the observer receives a value, it stores it in
        // SessionManager.
        paymayaViewModel.paymayaAccessToken()
        paymayaViewModel.paymayaAccessToken.observe(this, Observer {
            it?.let {
                SessionManager(this).setKeyPaymayaAccessToken(it)
            }

        })


        paymayaViewModel.authTokenProcessing.observe(this, Observer {
            it?.let {
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        // 401 and 422 match but do nothing, 504 shows a retry toast, and any other code is
        // ignored.
        paymayaViewModel.aPIResponseCode.observe(this, Observer {

            it?.let {

                when (it) {
                    401 -> {}
                    422 -> {}
                    504 -> {
                        Toast.makeText(this, "Unable to process. Please try again later.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })


        viewModel.verification_id.observe(this, Observer {
            it?.let {

                verificationID = it

                // Old authSuccess observers are removed before a new one is added. Without this,
                // each verification_id emission would add another observer, and one success could
                // save the data and open phone verification more than once.
                viewModel.authSuccess.removeObservers(this)
                viewModel.authSuccess.observe(this, Observer {
                    it?.let {
                        if (it) {
                            println("DMS->reg->regid" + verificationID)
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.saveVerificationID(verificationID)
                            // The saved values come from the fields as they are when authSuccess
                            // fires, not when Next was tapped.
                            PaymayaRegManager.saveMIN(tvMIN.stringValue())
                            PaymayaRegManager.saveEmail(tvEmail.stringValue())
                            PaymayaRegManager.saveFirstName(tvFname.stringValue())
                            PaymayaRegManager.saveLastName(tvLname.stringValue())
                            val builder = ParametersBuilder()
                            // This runs only when the flag is true, so the logged "isSucess" value
                            // is always "true".
                            builder.param("isSucess", it.toString())
                            firebaseAnalytics.logEvent("paymaya_registrationform", builder.bundle)

                            // This activity is not finished, so back from phone verification
                            // returns here.
                            startActivity<PaymayaPhoneVerActivity>()
                        }
                    }
                })
            }
        })

        // Uses the same progress dialog as authTokenProcessing, so either flag going false
        // dismisses it.
        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        // Known registration error codes open the error dialog; others show the toast message
        viewModel.errorCodeCheckReg.observe(this, Observer {
            it?.let {
                when {
                    // "500" is compared as a string code, just like the NEG codes.
                    it == "NEG0002" || it == "NEG0005" || it == "500" -> {
                        dialog()
                    }
                    it == "NEG0003" -> regExistingAccount.show()
                    else -> {
                        // The toast observer is added only after an unknown error code, and old
                        // observers are removed first so one message does not show twice. LiveData
                        // sends its latest value as soon as observe is called, so any pending
                        // message shows at once.
                        viewModel.toastMessage.removeObservers(this)
                        viewModel.toastMessage.observe(this, Observer {
                            it?.let {
                                toast(it)
                            }
                        })
                    }

                }
            }
        })


    }

    /**
     * Keeps the "+63" prefix. Whenever the text drops below 3 characters, it resets to "+63" with
     * the cursor at the end; deleting to "+6" gives back "+63". The reset text has length 3, so
     * the watcher firing again does not loop.
     */
    private fun setMobileNumberInput() {
        tvMIN.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.length < 3) {
                    tvMIN.setText("+63")
                    tvMIN.setSelection(3)
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
                // No-op stub
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // No-op stub
            }
        })
    }

    /**
     * @return true if the length of the entered Min is 13
     */
    private fun correctNumberLength(): Boolean {
        return tvMIN.length() == 13
    }


    /**
     * @param target char to compared to valid email pattern
     * @return true if the valid format of entered email
     */
    fun isValidEmail(target: CharSequence): Boolean {
        // Empty input returns false before the Android EMAIL_ADDRESS pattern is tried.
        return if (TextUtils.isEmpty(target)) return false else android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this).content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    /**
     * @param pass char to compared to valid password pattern
     * @return true if the valid format of entered password
     */
    fun isValidPassword(pass: String): Boolean {
        // Needs a digit, an uppercase letter, one of @#$%^&+=!, no whitespace and at least 8
        // characters; lowercase is not required. For example, "Abcdef1!" matches, while "abcdef1!"
        // fails for lack of an uppercase letter.
        val PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^&+=!])(?=\\S+\$).{8,}\$")

        return if (TextUtils.isEmpty(pass)) return false else PASSWORD_PATTERN.matcher(pass).matches()
    }

    /**
     * @param password string to be validated
     */
    private fun validatePassword(password: String) {
        // Ticks the checkboxes for digit, uppercase, lowercase, special character and whitespace,
        // then counts them. For "Ab1", three are ticked and two are not, so pwStrCtr = 3 - 2 = 1.
        pwStrCtr = 0
        val uppercase: Pattern = Pattern.compile("[A-Z]")
        val lowercase: Pattern = Pattern.compile("[a-z]")
        val numberKey: Pattern = Pattern.compile("[0-9]")
        val specialCharacters: Pattern = Pattern.compile("[!@#\$%&*()_+=|<>?{}\\[\\]~-]")
        // Covers tab, carriage return, line feed and form feed but not the space character; spaces
        // are removed below.
        val whitespace = Pattern.compile("[\\t\\r\\n\\f]")

        val hasDigit = numberKey.matcher(password)
        checkboxA.isChecked = hasDigit.find()

        val hasUppercase = uppercase.matcher(password)
        checkboxB.isChecked = hasUppercase.find()

        val hasLowercase = lowercase.matcher(password)
        checkboxC.isChecked = hasLowercase.find()

        val hasSpecialCharacter = specialCharacters.matcher(password)
        checkboxD.isChecked = hasSpecialCharacter.find()

        val hasWhitespace = whitespace.matcher(password)
        checkboxE.isChecked = hasWhitespace.find()

        pwStrCtr = if (checkboxA.isChecked) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkboxB.isChecked) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkboxC.isChecked) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkboxD.isChecked) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkboxE.isChecked) pwStrCtr + 1 else pwStrCtr - 1


        // setText fires the text watcher again, so validatePassword runs again on the cleaned
        // text; the cursor is then moved to the end.
        if (password.contains(" ")) {
            tvPassword.setText(tvPassword.text.toString().replace(" ", ""))
            tvPassword.setSelection(tvPassword.text.length)
        }


        // Only the first matching character kind in this chain is removed per call. The setText
        // then starts another pass for the rest: "a:b;c" becomes "ab;c", and the next pass makes
        // it "abc".
        if (password.contains(":")) {
            tvPassword.setText(tvPassword.text.toString().replace(":", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains(";")) {
            tvPassword.setText(tvPassword.text.toString().replace(";", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains(",")) {
            tvPassword.setText(tvPassword.text.toString().replace(",", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains("\\")) {
            tvPassword.setText(tvPassword.text.toString().replace("\\", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains("\"")) {
            tvPassword.setText(tvPassword.text.toString().replace("\"", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains("'")) {
            tvPassword.setText(tvPassword.text.toString().replace("'", ""))
            tvPassword.setSelection(tvPassword.text.length)
        } else if (password.contains("/")) {
            tvPassword.setText(tvPassword.text.toString().replace("/", ""))
            tvPassword.setSelection(tvPassword.text.length)
        }
    }
}
