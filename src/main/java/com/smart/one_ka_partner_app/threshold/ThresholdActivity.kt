/*
 * Lets a logged-in user view and change the amount threshold for transaction authentication
 * alerts. The stored threshold first shows read-only. Edit unlocks the input, and the button
 * validates it and hands it to ThresholdSettingOTP. When started with FROM_OTP true and an AMOUNT,
 * init sends the amount to ThresholdViewModel, whose loading, error and success LiveData drive a
 * progress dialog, a toast and a self-closing success dialog. Back, the toolbar arrow and closing
 * the success dialog all clear the task and restart SecuritySettingsActivity.
 */
package com.smart.one_ka_partner_app.threshold

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity

import org.jetbrains.anko.startActivity

class ThresholdActivity : ChildActivity() {

    companion object {
        /**
         * Intent extra keys: AMOUNT carries the threshold as text, and FROM_OTP marks a launch
         * that should submit it.
         */
        const val AMOUNT = "ThresholdSetting.AMOUNT"
        const val FROM_OTP = "ThresholdSetting.FROM_OTP"
    }

    private var isFromOTP: Boolean = false
    private lateinit var thresholdViewModel: ThresholdViewModel

    private lateinit var sessionManager: SessionManager

    private lateinit var progressDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var profile: Profile


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_threshold)

        // A recreated screen has already submitted the OTP amount once.
        if (savedInstanceState != null) this.intent.removeExtra(FROM_OTP)

        this.init()
    }

    /**
     * Order matters: initializeValues sets the view model and profile that the FROM_OTP branch
     * uses, and setupDialog builds the dialogs before subscribeUi's observers can show them.
     */
    private fun init() {
        this.initializeValues()
        this.setToolbar()
        this.setupDialog()
        this.subscribeUi()
        this.attachActions()
        // Both fields start read-only; only the toolbar Edit action re-enables thresholdInput.
        this.findViewById<EditText>(R.id.thresholdInput).isEnabled = false
        this.findViewById<EditText>(R.id.lblPhp).isEnabled = false

        try {
            this.isFromOTP = this.intent.getBooleanExtra(FROM_OTP, false)
        } catch (e: Exception) {
        }

        // AMOUNT must be decimal integer text, or toInt throws NumberFormatException, and
        // profile.id must be non-null, or !! throws. Because onCreate drops FROM_OTP on
        // recreation, a rotation does not send the update twice.
        if(this.isFromOTP){
            val amount =
                "${this.intent.getStringExtra(AMOUNT)}"
            thresholdViewModel.updateAmountThreshold(this.profile.id!!, amount.toInt())
        }
    }

    private fun setToolbar() {
        this.findViewById<TextView>(R.id.toolbarTitle).text = "Transaction Authentication Alerts"
        this.findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(
                    this@ThresholdActivity,
                    SecuritySettingsActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                ))
                finish()
                finish()
            }
        })
    }

    private fun initializeValues() {
        this.thresholdViewModel =
            ViewModelProviders.of(this)
                .get(ThresholdViewModel::class.java)


        this.sessionManager =
            SessionManager(
                this
            )

        // The logged-in profile supplies both the id sent on update and the threshold shown in the
        // input.
        this.profile = this.sessionManager.loggedInUser

        this.findViewById<EditText>(R.id.thresholdInput).setText("${this.profile.amountThreshold}")
    }

    private fun subscribeUi() {
        // A null value from any of these LiveData is ignored. Loading toggles the blocking
        // progress dialog, errors become short toasts, and only a true success opens the success
        // dialog.
        this.thresholdViewModel.loading.observe(this,
            Observer { b ->
                b?.let {
                    if (it) this.progressDialog.show()
                    else this.progressDialog.dismiss()
                }
            })

        this.thresholdViewModel.errorMessage.observe(this,
            Observer { message ->
                message?.let {
                    Toast.makeText(
                        this,
                        it,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

        this.thresholdViewModel.success.observe(this,
            Observer { b ->
                b?.let {
                    if (it) {
                        this.successDialog.show()
                    }
                }
            })
    }

    private fun attachActions() {
        // Edit mode reveals the save button, unlocks the input and hides the Edit control.
        this.findViewById<LinearLayout>(R.id.toolbarEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ThresholdActivity.findViewById<Button>(R.id.thresholdBtn).visibility = View.VISIBLE
                this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).isEnabled = true
                this@ThresholdActivity.findViewById<LinearLayout>(R.id.toolbarEdit).visibility = View.INVISIBLE
            }
        })

        this.findViewById<Button>(R.id.thresholdBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run in order. Empty text or a single 0 gets the first message, and
                // two to seven zeros get the second. Anything else, for example 500 or 050, goes
                // unchanged to ThresholdSettingOTP as AMOUNT text, and this screen finishes.
                if (this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput)
                        .stringValue() == "0" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue().isEmpty()
                ) {
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).error =
                        "Please enter threshold value."
                } else if (this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "00" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "000" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "0000" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "00000" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "000000" ||
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue() == "0000000"
                ) {
                    this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).error =
                        "Please enter valid threshold value."
                }

                else {
                    this@ThresholdActivity.startActivity<ThresholdSettingOTP>(AMOUNT to this@ThresholdActivity.findViewById<EditText>(R.id.thresholdInput).stringValue())
                    this@ThresholdActivity.finish()
                }
            }
        })
    }

    private fun setupDialog() {
        // Indeterminate and not cancelable, so the screen stays blocked until loading turns false.
        this.progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(
                true,
                0
            )
            .cancelable(false)
            .build()

        this.successDialog = MaterialDialog.Builder(this)
            .customView(
                R.layout.dialog_successful_load_threshold,
                false
            )
            .cancelable(false)
            .build()

        this.successDialog.findViewById<TextView>(R.id.desc).text =
            "Successfully Updated!"

        // Auto-dismiss the success dialog 2 secs after it is shown
        val handler = Handler()
        // Dismisses only if the dialog is still showing, so a dialog closed in some other way is
        // not dismissed again.
        val runnable = object : Runnable {
            override fun run() {
                if (successDialog.isShowing)
                    successDialog.dismiss()
            }
        }

        this.successDialog.setOnDismissListener(object :
            DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                // Cancels the pending auto-dismiss so it cannot run after the activity finishes;
                // closing by the timer or any other way leads to the same navigation.
                handler.removeCallbacks(runnable)

                startActivity(Intent(
                    this@ThresholdActivity,
                    SecuritySettingsActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                ))
                finish()
                finish()
            }
        })

        this.successDialog.setOnShowListener(object :
            DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface?) {
                // The 2000 ms count starts when the dialog is shown, not when it is built.
                handler.postDelayed(runnable, 2000)
            }
        })
    }


    /**
     * Same navigation as the toolbar arrow: SecuritySettingsActivity becomes the only screen in a
     * new task.
     */
    override fun onBackPressed() {
        val i = Intent(this, SecuritySettingsActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
        finish()
    }
}
