/*
 * Shows the sign-up details passed in by the previous screen so the user can confirm them. The
 * screen reacts to three LiveData streams from SignUpViewModel: a blocking progress dialog while
 * processing, a toast for each message, and a congratulations dialog on success. Dismissing that
 * dialog clears the task and opens the login screen. Both dialogs are built in init before the
 * observers are attached, because the observers use them.
 */
package com.smart.one_ka_partner_app.auth.signup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.models.SignUpData

class SignUpConfirmActivity : AppCompatActivity() {

    /**
     * Read from the intent extra in init; setValues needs it to fill the form.
     */
    private lateinit var signUpData: SignUpData
    private lateinit var viewModel: SignUpViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var congratsDialog: MaterialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_details)
        init()
    }

    private fun init() {
        // The view model is scoped to this activity, so its LiveData values survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        // Reads the extra under the "SignUpFormActivity.SIGN_UP_MODEL" key. If the extra is
        // missing or has another type, this non-null cast throws, so the screen must be started
        // with that extra.
        signUpData =
            intent.getSerializableExtra("SignUpFormActivity.SIGN_UP_MODEL") as SignUpData
        setDialogs()
        subscribeUi()
        setToolbar()
        setEvents()
        setValues()
    }

    private fun setValues() {
        // The name and address fields show combined values from SignUpData's fullName and
        // fullAddress, while the number field shows mobile as it is.
        findViewById<TextInputEditText>(R.id.name).setText(signUpData.fullName())
        findViewById<TextInputEditText>(R.id.number).setText(signUpData.mobile)
        findViewById<TextInputEditText>(R.id.address).setText(signUpData.fullAddress())
    }

    private fun setDialogs() {
        // The dialog cannot be cancelled, so it stays up until authProcessing becomes false.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
        congratsDialog =
            MaterialDialog.Builder(this).customView(R.layout.dialog_congrats_signup, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    val loginIntent = Intent(this, LoginActivity::class.java)
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(loginIntent)
                    finish()
                }).build()
        // The X image is looked up inside the dialog's custom view, not in the activity layout.
        congratsDialog.findViewById<ImageView>(R.id.x).setOnClickListener {
            congratsDialog.dismiss()
        }
    }

    private fun setEvents() {
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
        }
    }

    private fun subscribeUi() {
        viewModel.authProcessing.observe(this, Observer {
            // A new MutableLiveData has no value, so a null from it is ignored and does not change
            // the dialog.
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        viewModel.toastMessage.observe(this, Observer {
            if (it != null) {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.authSuccess.observe(this, Observer {
            // Comparing to true also skips a null value, so only an explicit success shows the
            // dialog.
            if (it == true) {
                congratsDialog.show()
            }
        })
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Detail Confirmation"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

}
