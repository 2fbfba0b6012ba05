/*
 * Runs the last step of a password reset. The code and mobile number passed in through newInstance
 * fill in two fields, the user types and confirms a new password, and the proceed button sends all
 * four values to ForgotPWViewModel.confirmNewPW. Text watchers strip spaces and some punctuation
 * from both password fields as they are typed. The confirm field's watcher also scores its text
 * against four character classes, storing the result in pwStrCtr and the read-only checkboxes, and
 * the proceed handler reads that score. LiveData from the view model drives the progress dialog
 * and the toasts, and on success it restarts into LoginActivity with the back stack cleared.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.utils.FormValidator
import kotlinx.android.synthetic.main.fragment_forgot_p_w_change_p_w.*
import java.util.regex.Pattern

class ForgotPWChangePWFragment : Fragment() {
    private lateinit var viewModel: ForgotPWViewModel

    private lateinit var progressDialog: MaterialDialog

    private lateinit var baseActivity: ForgotPWBaseActivity

    private lateinit var formValidator: FormValidator
    /**
     * Set only by validatePassword. Each of four character classes adds 1 if present and subtracts
     * 1 if absent, so the value is -4, -2, 0, 2 or 4. The proceed handler rejects anything below
     * 2, which means fewer than three classes. It starts at 0, so it stays 0 until the confirm
     * field first changes.
     */
    private var pwStrCtr: Int = 0
    /**
     * Filled only in init from the fragment arguments, so reading them earlier throws.
     */
    private lateinit var min: String
    private lateinit var code: String

    companion object {
        const val CODE = "ForgotPasswordOtp.CODE"
        const val MIN = "Min"

        /**
         * Both values are stored under the companion keys as Strings, which init reads back with
         * getSerializable.
         */
        fun newInstance(code: String, min: String): ForgotPWChangePWFragment {
            val fragment = ForgotPWChangePWFragment()
            val args =
                bundleOf(
                    Pair(CODE, code),
                    Pair(MIN, min)
                )
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_p_w_change_p_w, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.let {
            // The hosting activity must be a ForgotPWBaseActivity; any other host makes this cast
            // throw before init runs.
            baseActivity = activity as ForgotPWBaseActivity
            init()
        }
    }

    private fun init() {
        // Expects the arguments built by newInstance. Without them min and code stay unset and
        // setValues throws; a missing key makes the String cast fail.
        arguments?.let { args ->
            min = args.getSerializable(MIN) as String
            code = args.getSerializable(CODE) as String
        }
        viewModel = ViewModelProviders.of(this).get(ForgotPWViewModel::class.java)
        // The same four fields are checked by isFormValid at the start of the proceed handler.
        formValidator =
            FormValidator(
                mutableListOf(
                    codeText,
                    minText,
                    newPwText,
                    confNewPwText
                )
            )

        setValues()
        setEvents()
        setDialog()
        subscribeUi()
        // Runs after setValues, so the prefilled number goes in before the prefix watcher is
        // attached and does not pass through it.
        setMobileNumberInput()
        baseActivity.setToolbar()
        baseActivity.setFragmentTag(ForgotPWBaseActivity.TAG_FRAGMENT_PW_CHANGE)

        newPwText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(password: CharSequence?, start: Int, before: Int, count: Int) {
                validateNewPassword(password.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // Only the confirm field runs validatePassword, so pwStrCtr and the checkboxes reflect the
        // confirm field's text rather than the new password field.
        confNewPwText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(password: CharSequence?, start: Int, before: Int, count: Int) {
                validatePassword(password.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // The checkboxes only show results from validatePassword; disabling them stops the user
        // from ticking them directly.
        checkboxApw.isEnabled = false
        checkboxBpw.isEnabled = false
        checkboxCpw.isEnabled = false
        checkboxDpw.isEnabled = false
    }

    private fun setValues() {
        minText.setText(min)
        codeText.setText(code)
    }

    private fun setDialog() {
        // Not cancelable, so the dialog closes only when authProcessing reports false.
        progressDialog =
            MaterialDialog.Builder(requireContext())
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    private fun setEvents() {
        proceedBtn.setOnClickListener {
            // Checks run in order and stop at the first failure, each putting an error and focus
            // on the field at fault.
            if (!formValidator.isFormValid()) return@setOnClickListener
            if (newPwText.length() < 8 && newPwText.hasValue()) {
                newPwText.error = "Password must be minimum of 8 characters"
                newPwText.requestFocus()
                return@setOnClickListener
            }
            // Example: a score of 0 (two classes present) with a 9-character password shows
            // "Password is invalid" even though the length check passed.
            if (pwStrCtr < 2 && newPwText.length() > 7 && newPwText.hasValue()) {
                newPwText.error = "Password is invalid"
                newPwText.requestFocus()
                return@setOnClickListener
            }
            // Compared after the watchers have already stripped disallowed characters from both
            // fields.
            if (newPwText.stringValue() != confNewPwText.stringValue()) {
                confNewPwText.error = "Confirm Password must match Password"
                confNewPwText.requestFocus()
                return@setOnClickListener
            }
            if (formValidator.isFormValid()) {
                viewModel.confirmNewPW(
                    codeText.stringValue(),
                    minText.stringValue(),
                    newPwText.stringValue(),
                    confNewPwText.stringValue()
                )
            }
        }
    }

    private fun subscribeUi() {
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed. A
        // null value in any of the three LiveData is ignored.
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer { x ->
            x?.let { isProcessing ->
                if (isProcessing) progressDialog.show()
                else progressDialog.dismiss()
            }
        })
        viewModel.toastMessage.observe(viewLifecycleOwner, Observer { x ->
            x?.let { toastMessage ->
                Toast.makeText(
                    requireActivity(),
                    toastMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        })
        // Only a true value navigates away; false leaves the form as it is.
        viewModel.authSuccess.observe(viewLifecycleOwner, Observer { x ->
            x?.let { isAuthSuccess -> if (isAuthSuccess) confirmNewPw() }
        })
    }

    private fun setMobileNumberInput() {
        minText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Keep the country prefix from being deleted
                if (s.length < 3) {
                    // Anything shorter than three characters is replaced by the prefix. The
                    // setText call re-enters this watcher, but the new text is three characters
                    // long, so it does not loop.
                    minText.setText("+63")
                    minText.setSelection(s.length + 1)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun confirmNewPw() {
        requireActivity().apply {
            startActivity(Intent(this, LoginActivity::class.java).apply {
                // Clearing the task makes LoginActivity the only screen, so back cannot return to
                // the reset flow; finish then closes the current activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }
    }

    private fun validatePassword(password: String) {
        var hasDigit: Boolean
        var hasUpper: Boolean
        var hasLower: Boolean
        var hasSpecial: Boolean
        // Recomputed from scratch on each change of the confirm field.
        pwStrCtr = 0
        val upperCase = Pattern.compile("[A-Z]")
        val lowerCase = Pattern.compile("[a-z]")
        val digitCase = Pattern.compile("[0-9]")
        // None of colon, semicolon, comma, backslash, double quote, single quote or slash is in
        // this class. Those characters are removed below and never count toward the special
        // criterion.
        val specialCase = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]")
        hasDigit = digitCase.matcher(password).find()
        checkboxApw.isChecked = hasDigit
        hasUpper = upperCase.matcher(password).find()
        checkboxBpw.isChecked = hasUpper
        hasLower = lowerCase.matcher(password).find()
        checkboxCpw.isChecked = hasLower
        hasSpecial = specialCase.matcher(password).find()
        checkboxDpw.isChecked = hasSpecial
        // Strength score: +1 for each met criterion, -1 for each missed one
        pwStrCtr = if (checkboxApw.isChecked) pwStrCtr+1 else pwStrCtr-1
        // Example: for "Abcdefg1" a digit, an upper-case and a lower-case letter are found but no
        // special character, so the score goes 1, 2, 3, 2 and passes the proceed check.
        pwStrCtr = if (checkboxBpw.isChecked) pwStrCtr+1 else pwStrCtr-1
        pwStrCtr = if (checkboxCpw.isChecked) pwStrCtr+1 else pwStrCtr-1
        pwStrCtr = if (checkboxDpw.isChecked) pwStrCtr+1 else pwStrCtr-1

        // Spaces are handled on their own, before the chained checks below, so they are removed
        // even when another disallowed character is also present.
        if (password.contains(" ")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace(" ", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        }
        // Each call removes only the first matching character type in this chain. The setText call
        // fires onTextChanged again, though, so the watcher re-enters and removes the next type.
        // Example: "a:b;c" becomes "ab;c", and the nested call turns that into "abc". Moving the
        // cursor to the end keeps further typing at the end after each replacement.
        if (password.contains(":")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace(":", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains(";")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace(";", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains(",")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace(",", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains("\\")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace("\\", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains("\"")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace("\"", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains("'")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace("'", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        } else if (password.contains("/")) {
            confNewPwText.setText(
                confNewPwText.text.toString().replace("/", "")
            )
            confNewPwText.text?.let {
                confNewPwText.setSelection(it.length)
            }
        }
    }

    // Strips spaces and disallowed characters from the new password as it is typed
    private fun validateNewPassword(password: String) {
        // Same stripping as in validatePassword, re-entered through setText until no disallowed
        // character is left. It does not change pwStrCtr or the checkboxes.
        if (password.contains(" ")) {
            newPwText.setText(
                newPwText.text.toString().replace(" ", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        }
        if (password.contains(":")) {
            newPwText.setText(
                newPwText.text.toString().replace(":", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains(";")) {
            newPwText.setText(
                newPwText.text.toString().replace(";", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains(",")) {
            newPwText.setText(
                newPwText.text.toString().replace(",", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains("\\")) {
            newPwText.setText(
                newPwText.text.toString().replace("\\", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains("\"")) {
            newPwText.setText(
                newPwText.text.toString().replace("\"", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains("'")) {
            newPwText.setText(
                newPwText.text.toString().replace("'", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        } else if (password.contains("/")) {
            newPwText.setText(
                newPwText.text.toString().replace("/", "")
            )
            newPwText.text?.let {
                newPwText.setSelection(it.length)
            }
        }
    }

}
