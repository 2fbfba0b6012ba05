/*
 * Screen where the user sets a new password after the forgot-password flow, using two password
 * fields, each with a show/hide toggle. Typing in the first field ticks four character-class
 * checkboxes, and typing in the second shows whether the two fields match. Tapping Next checks the
 * length, a blocklist and the match, then asks PaymayaRegViewModel to reset the password with the
 * account email and the stored forgot token. LiveData observers on the view model drive the
 * progress dialog, the move to LoginPaymaya and the toasts. progressDialog is assigned after its
 * observer is registered, but LiveData only delivers values once the activity is started, which is
 * after onCreate returns.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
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
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_paymaya_reset_password.*
import org.jetbrains.anko.startActivity

class PaymayaResetPasswordActivity : AppCompatActivity() {

    private lateinit var progressDialog: MaterialDialog
    /**
     * Set by validatePassword: reset to 0, then each of the four checks adds 1 or subtracts 1, so
     * it ends at -4, -2, 0, 2 or 4.
     */
    private var pwStrCtr = 0
    /**
     * Built in subscribeUI with a custom layout whose exit view dismisses it.
     */
    private lateinit var regPasswordTips: MaterialDialog

    private lateinit var viewModel: PaymayaRegViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_reset_password)
        init()
        setEvents()
        setToolbar()
        subscribeUI()
        setupDialogs()
    }

    private fun init() {
        // Scoped to this activity, so the same instance survives configuration changes and keeps
        // its LiveData.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        // Initialised in onCreate so that PaymayaRegManager.getpaymaya_forgot_token() can be read when
        // Next is tapped.
        PaymayaRegManager.init(this)
    }

    private fun setToolbar() {
        toolbarTitle.text = "Reset Password"
        toolbarBack.setOnClickListener { onBackPressed() }
        // NEW_TASK together with CLEAR_TASK empties the task before NavigationActivity starts, so
        // Back cannot return to any screen of the reset flow.
        toolbarCancel.setOnClickListener {
            startActivity(Intent(this,NavigationActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
            finish()
        }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
        // Window.statusBarColor exists only from API 21 onwards, so older devices keep their
        // default status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents() {
        // Each show/hide pair swaps which of its two labels is visible, so only one shows at a
        // time. inputType is reset with TYPE_CLASS_TEXT plus a variation, switching the field
        // between plain and masked text.
        tvShowPass.setOnClickListener {
            tvShowPass.visibility = View.GONE
            tvHide.visibility = View.VISIBLE
            tvPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
        }
        tvHide.setOnClickListener {
            tvShowPass.visibility = View.VISIBLE
            tvHide.visibility = View.GONE
            tvPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
        }
        tvShowPassRetype.setOnClickListener {
            tvShowPassRetype.visibility = View.GONE
            tvHideRetype.visibility = View.VISIBLE
            tvPasswordRetype.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
        }
        tvHideRetype.setOnClickListener {
            tvShowPassRetype.visibility = View.VISIBLE
            tvHideRetype.visibility = View.GONE
            tvPasswordRetype.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
        }
        BtnNextPaymayaforgot.setOnClickListener {
            // Stops when the field holds fewer than 8 characters and isValidPassword rejects it. A
            // field of 8 or more characters goes on to the checks below.
            if (tvPassword.length() < 8) {

                // The isValidPassword pattern needs at least 8 characters, so any input shorter
                // than 8 fails here. For example, "Ab1!" (4 chars) gets the toast and the handler
                // returns.
                if (!isValidPassword(tvPassword.stringValue())) {
                    val toast = Toast.makeText(this, "Password must be minimum of 8 characters", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClickListener
                }
            }
            when {
                tvPassword.stringValue() == "password" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "password1" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "123456789" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "12345678" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "sunshine" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "iloveyou" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "qwerty123" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "basketball" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "!@#\$%^&*" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                tvPassword.stringValue() == "aa123456" -> {
                    val toast = Toast.makeText(this, "This password is cannot be use", Toast.LENGTH_SHORT)
                    toast.show()
                }
                // Reached only when the value is not one of the ten blocked strings and both
                // fields are equal, so the retype text sent is the same as tvPassword.
                // AccountManager.init runs before account.email is read.
                tvPassword.stringValue() == tvPasswordRetype.stringValue() -> {
                    AccountManager.init(this)
                    viewModel.resetpassword(AccountManager.account.email, tvPasswordRetype.stringValue(),
                            PaymayaRegManager.getpaymaya_forgot_token().toString())
                }
                else -> {
                    // Shows the same mismatch state that the retype watcher sets.
                    tvpasswordmatcherror.visibility = View.VISIBLE
                    tvpasswordmatch.visibility = View.GONE
                }
            }
        }

        // Re-runs validatePassword on every edit, so the checkboxes always reflect the current
        // text of the first field.
        tvPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                s?.let {
                    validatePassword(s.toString())
                }
            }
        })

        // The match labels are recomputed only when this retype field changes. An edit to
        // tvPassword alone leaves them as they were until the retype field is edited again or Next
        // is tapped.
        tvPasswordRetype.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pass = s.toString()
                if(pass == tvPassword.stringValue()) {
                    tvpasswordmatch.visibility = View.VISIBLE
                    tvpasswordmatcherror.visibility = View.GONE
                } else {
                    tvpasswordmatcherror.visibility = View.VISIBLE
                    tvpasswordmatch.visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })
    }

    private fun subscribeUI() {
        // The tips dialog is built here, and its exit view is looked up on the dialog's custom
        // view, which must be inflated by build() first.
        regPasswordTips = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_reg_pass_tips, false)
                .dismissListener { }
                .build()

        regPasswordTips.findViewById<TextView>(R.id.regTipsExit).setOnClickListener {
            regPasswordTips.dismiss()
        }

        // Shows the progress dialog while the request runs and dismisses it when done. A null
        // value is ignored.
        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // On success, opens LoginPaymaya with the forgot-password flag and finishes this screen so
        // Back cannot return to it. A false value does nothing here.
        viewModel.authSuccess.observe(this, Observer {
            it?.let {
                if (it) {
                    startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_FORGOT_PASS)
                    finish()

                    val toast = Toast.makeText(this, "New Password Saved", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
        // Any non-null message from the view model, such as a server error, is shown as is.
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * True only for a non-empty string of 8 or more non-whitespace characters that has a digit, an
     * uppercase letter and one of @#$%^&+=!. For example, "Passw0rd!" passes, while "passw0rd!"
     * fails for lack of an uppercase letter.
     */
    fun isValidPassword(str: String) : Boolean {
        val pattern = Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^&+=!])(?=\\S+$).{8,}\$")
        return !TextUtils.isEmpty(str) && pattern.matcher(str).matches()
    }

    // String Validation Function
    private fun validatePassword(password : String) {
        // Each pattern uses find(), so one matching character anywhere is enough. Example: "Abc1"
        // ticks digit, uppercase and lowercase but not special, giving 1+1+1-1 = 2.
        pwStrCtr = 0

        /* Password strength expressions */
        val uppercase = Pattern.compile("[A-Z]") // can contain A..Z
        val lowercase = Pattern.compile("[a-z]") // can contain a..z
        val digit = Pattern.compile("[0-9]") // can contain 0..9
        // This set differs from the one in isValidPassword: '*' or '(' ticks checkbox4 here but
        // does not satisfy isValidPassword. Inside the class, the escaped brackets are literals
        // and the trailing '-' is a literal hyphen.
        val specialCharacters = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]")

        // Checkbox mapping: 1 is digit, 2 is uppercase, 3 is lowercase, 4 is special character.
        // The counter below reads these boxes back rather than the matchers.
        checkbox1.setChecked(digit.matcher(password).find())
        checkbox2.setChecked(uppercase.matcher(password).find())
        checkbox3.setChecked(lowercase.matcher(password).find())
        checkbox4.setChecked(specialCharacters.matcher(password).find())

        pwStrCtr = if (checkbox1.isChecked()) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkbox2.isChecked()) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkbox3.isChecked()) pwStrCtr + 1 else pwStrCtr - 1
        pwStrCtr = if (checkbox4.isChecked()) pwStrCtr + 1 else pwStrCtr - 1
    }

    /**
     * An indeterminate spinner that cannot be cancelled, so the user cannot dismiss it while a
     * reset request is running. Only the authProcessing observer shows and hides it.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }
}
