/*
 * A screen for changing the account password, with current, new and confirm fields backed by
 * ProfileViewModel. Typing in the current and new fields strips blocked characters, and typing in
 * the new field also ticks four read-only checkboxes and recomputes pwStrCtr. Pressing update runs
 * the form validator, a length check, a strength check on pwStrCtr and a match check, then calls
 * updatePassword. The view model's LiveData then drives a progress dialog, toasts and a success
 * dialog whose dismissal leaves the screen. onCreate must set up the view model and dialogs before
 * subscribeUi, because the observers use them.
 */
package com.smart.one_ka_partner_app.settings

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.utils.FormValidator
import java.util.regex.Pattern

class ChangePasswordActivity : ChildActivity() {

    private lateinit var viewModel: ProfileViewModel
    private lateinit var formValidator: FormValidator
    private lateinit var progressDialog: MaterialDialog
    private lateinit var congratsDialog: MaterialDialog
    /**
     * Strength score written only by validatePassword and read by the update button. It starts at
     * 0 until the new-password field first changes, and it is always an even value from -4 to 4.
     */
    private var pwStrCtr: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // The order matters because subscribeUi touches viewModel, progressDialog and
        // congratsDialog, all lateinit, so init and setupDialog must run first. The checkboxes are
        // then disabled so only validatePassword sets them, since their checked state feeds the
        // strength score.
        init()
        setToolbar()
        setupDialog()
        subscribeUi()
        attachActions()

        (findViewById<CheckBox>(R.id.checkboxA)).isEnabled = false
        (findViewById<CheckBox>(R.id.checkboxB)).isEnabled = false
        (findViewById<CheckBox>(R.id.checkboxC)).isEnabled = false
        (findViewById<CheckBox>(R.id.checkboxD)).isEnabled = false
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        // The validator gets all three password fields and is consulted first on every update
        // press.
        formValidator = FormValidator(mutableListOf(
                findViewById(R.id.currentPassword),
                findViewById(R.id.newPassword),
                findViewById(R.id.confirmPassword)
        ))
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Change Password"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun setupDialog() {
        // Not cancelable, so the user cannot dismiss it while authProcessing is true; only the
        // observer closes it.
        progressDialog = MaterialDialog.Builder(this)
                .title("Updating Password")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

        // Shown on success. Dismissing it, by any means, calls onBackPressed, which closes this
        // screen.
        congratsDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_successful_change_pw, false)
                .dismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(d: DialogInterface) {
                        d.dismiss()
                        onBackPressed()
                    }
                })
                .build()
    }

    private fun subscribeUi() {
        viewModel.apply {
            // Each observer ignores null values. A true authProcessing shows the progress dialog
            // and a false one hides it.
            authProcessing.observe(this@ChangePasswordActivity, Observer {
                it?.let {
                    when (it) {
                        true -> progressDialog.show()
                        false -> progressDialog.dismiss()
                    }
                }
            })

            toastMessage.observe(this@ChangePasswordActivity, Observer {
                it?.let {
                    Toast.makeText(this@ChangePasswordActivity, it, Toast.LENGTH_SHORT).show()
                }
            })

            // Only a true value opens the success dialog, and a false value does nothing here.
            authSuccess.observe(this@ChangePasswordActivity, Observer {
                it?.let {
                    if (it) {
                        congratsDialog.show()
                    }
                }
            })
        }
    }

    private fun attachActions() {
        //listeners
        (findViewById<TextInputEditText>(R.id.currentPassword)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each edit re-runs the character filter on the current-password field. There is no
            // strength scoring here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateCurrentPassword(s.toString())
            }

        })

        (findViewById<TextInputEditText>(R.id.newPassword)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each edit of the new password both filters characters and recomputes the checkboxes
            // and pwStrCtr.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validatePassword(s.toString())
            }

        })

        (findViewById<Button>(R.id.updatePassword)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any failed check in this handler returns early, so updatePassword is reached
                // only after every check passes.
                if (!formValidator.isFormValid()) {
                    return
                }

                // A non-empty new password under 8 characters gets an inline error and focus. For
                // example, 7 characters is rejected here, before strength is considered.
                if ((findViewById<TextInputEditText>(R.id.newPassword)).length() < 8 && (findViewById<TextInputEditText>(R.id.newPassword)).hasValue()) {
                    (findViewById<TextInputEditText>(R.id.newPassword)).error = "Password must be minimum of 8 characters"
                    (findViewById<TextInputEditText>(R.id.newPassword)).requestFocus()
                    return
                }

                // A score below 2 means fewer than three of the four character classes are
                // present. For example, "abcd1234" has lower case and digits: +1+1-1-1 = 0, which
                // fails with "Password is invalid". "Abcd1234" scores 2 and passes.
                if (pwStrCtr < 2) {
                    if ((findViewById<TextInputEditText>(R.id.newPassword)).length() > 7 && (findViewById<TextInputEditText>(R.id.newPassword)).hasValue()) {
                        (findViewById<TextInputEditText>(R.id.newPassword)).error = "Password is invalid"
                        (findViewById<TextInputEditText>(R.id.newPassword)).requestFocus()
                        return
                    }
                }

                // Compares the stringValue of the new and confirm fields, and flags the confirm
                // field when they differ.
                if ((findViewById<TextInputEditText>(R.id.newPassword)).stringValue() != (findViewById<TextInputEditText>(R.id.confirmPassword)).stringValue()) {
                    (findViewById<TextInputEditText>(R.id.confirmPassword)).error = "Confirm Password must match Password"
                    (findViewById<TextInputEditText>(R.id.confirmPassword)).requestFocus()
                    return
                }

                // The view model receives all three raw field values. The result comes back
                // through the authProcessing, toastMessage and authSuccess observers.
                if ((findViewById<TextInputEditText>(R.id.newPassword)).stringValue() == (findViewById<TextInputEditText>(R.id.confirmPassword)).stringValue()) {
                    viewModel.updatePassword(oldPassword = (findViewById<TextInputEditText>(R.id.currentPassword)).stringValue(),
                            newPassword = (findViewById<TextInputEditText>(R.id.newPassword)).stringValue(),
                            confirmPassword = (findViewById<TextInputEditText>(R.id.confirmPassword)).stringValue()

                    )
                } else {
                    Toast.makeText(this@ChangePasswordActivity, "Password does not match", Toast.LENGTH_SHORT).show()
                }


            }
        })
    }

    /**
     * Removes blocked characters from the current-password field and puts the cursor at the end.
     */
    private fun validateCurrentPassword(password: String) {
        // Spaces are checked on their own, outside the chain below, so a space and one other
        // blocked character can both be handled in a single call.
        if (password.contains(" ")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace(" ", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        }

        // Only the first matching character in this chain is removed per call. Because setText
        // fires the field's TextWatcher again, the next pass re-runs this check on the shortened
        // text until none of these characters remain.
        if (password.contains(":")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace(":", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains(";")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace(";", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains(",")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace(",", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains("\\")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace("\\", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains("\"")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace("\"", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains("'")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace("'", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        } else if (password.contains("/")) {
            (findViewById<TextInputEditText>(R.id.currentPassword)).setText((findViewById<TextInputEditText>(R.id.currentPassword)).text.toString().replace("/", ""))
            (findViewById<TextInputEditText>(R.id.currentPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.currentPassword)).setSelection(it.length)
            }
        }
    }


    /**
     * Scores the new password against four character classes, mirrors the result into checkboxes A
     * to D, and then strips blocked characters the same way as validateCurrentPassword.
     */
    private fun validatePassword(password: String) {
        // The score is reset on every call, so it reflects only the current text and never builds
        // up across keystrokes.
        pwStrCtr = 0
        val capsRegEx = Pattern.compile("[A-Z]")
        val lowRegEx = Pattern.compile("[a-z]")
        val numRegEx = Pattern.compile("[0-9]")
        // The special-character class covers ! @ # $ % & * ( ) _ + = | < > ? { } [ ] ~ and -.
        // Characters stripped below, such as : ; , / and quotes, never count toward it.
        val spRegEx = Pattern.compile("[!@#\$%&*()_+=|<>?{}\\[\\]~-]")

        val hasDigit = numRegEx.matcher(password).find()
        val hasCaps = capsRegEx.matcher(password).find()
        val hasLow = lowRegEx.matcher(password).find()
        val hasSp = spRegEx.matcher(password).find()
        (findViewById<CheckBox>(R.id.checkboxA)).isChecked = hasDigit
        (findViewById<CheckBox>(R.id.checkboxB)).isChecked = hasCaps
        (findViewById<CheckBox>(R.id.checkboxC)).isChecked = hasLow
        (findViewById<CheckBox>(R.id.checkboxD)).isChecked = hasSp

        // Each met class adds 1 and each unmet class subtracts 1, so the score is 4, 2, 0, -2 or
        // -4 for four down to zero classes. The score is read back from the checkboxes just set,
        // which keeps it in step with what the user sees.
        pwStrCtr = if ((findViewById<CheckBox>(R.id.checkboxA)).isChecked) (pwStrCtr + 1) else (pwStrCtr - 1)
        pwStrCtr = if ((findViewById<CheckBox>(R.id.checkboxB)).isChecked) (pwStrCtr + 1) else (pwStrCtr - 1)
        pwStrCtr = if ((findViewById<CheckBox>(R.id.checkboxC)).isChecked) (pwStrCtr + 1) else (pwStrCtr - 1)
        pwStrCtr = if ((findViewById<CheckBox>(R.id.checkboxD)).isChecked) (pwStrCtr + 1) else (pwStrCtr - 1)

        // Removing a space here re-enters this method through the TextWatcher, so the score is
        // recomputed on the cleaned text.
        if (password.contains(" ")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace(" ", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        }

        // As in validateCurrentPassword, one character type is removed per pass, and the
        // re-triggered watcher finishes removing the others.
        if (password.contains(":")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace(":", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains(";")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace(";", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains(",")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace(",", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains("\\")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace("\\", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains("\"")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace("\"", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains("'")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace("'", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        } else if (password.contains("/")) {
            (findViewById<TextInputEditText>(R.id.newPassword)).setText((findViewById<TextInputEditText>(R.id.newPassword)).text.toString().replace("/", ""))
            (findViewById<TextInputEditText>(R.id.newPassword)).text?.let {
                (findViewById<TextInputEditText>(R.id.newPassword)).setSelection(it.length)
            }
        }

    }


}
