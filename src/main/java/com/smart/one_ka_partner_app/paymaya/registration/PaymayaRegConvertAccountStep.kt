/*
 * Runs the account-conversion step of the registration flow: it wires the toolbar, builds a
 * blocking progress dialog, then observes three LiveData values from PaymayaViewModel. Tapping the
 * convert button reads the logged-in profile from SessionManager and passes its mobile and name
 * fields to addConsumers. The view model's processing flag shows or hides the dialog, its messages
 * appear as toasts, and a true success value moves on to PaymayaRegConvertAccountSubmit.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.startActivity

class PaymayaRegConvertAccountStep : AppCompatActivity() {

    private lateinit var viewModel: PaymayaViewModel
    private lateinit var progressDialog : MaterialDialog
    private lateinit var sessionManager: SessionManager
    private lateinit var profile: Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_reg_convert_account_step)

        setToolbar()
        // setupDialogs must run before init, because the authProcessing observer uses
        // progressDialog, a lateinit field that throws if it is read before being assigned.
        setupDialogs()
        init()

    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)

        // Null values are skipped, so only non-null messages are shown, as short toasts.
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // True shows the progress dialog and false dismisses it; null leaves the dialog as it is.
        viewModel.authProcessing.observe(this, Observer {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })


        viewModel.authSuccess.observe(this, Observer {
            if (it != null && it) {
                // Finishing right after the start keeps this step from being left under the submit
                // screen.
                startActivity<PaymayaRegConvertAccountSubmit>()
                finish()
            }
        })

        findViewById<Button>(R.id.btnConvertProcess).setOnClickListener {
            // The session and profile are read again on each tap, so the request always uses the
            // user logged in at that moment.
            sessionManager = SessionManager(this)
            profile = sessionManager.loggedInUser

            viewModel.addConsumers(
                profile.mobile.toString(),
                profile.firstName.toString(),
                profile.middleName.toString(),
                profile.lastName.toString()
            )
        }
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Registration"

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity in the task and makes
            // NavigationActivity its new root, leaving the registration flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Match the status bar color to the action bar
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }

    private fun setupDialogs() {
        // The progress is indeterminate and the dialog cannot be cancelled, so the user waits
        // until authProcessing turns false.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
