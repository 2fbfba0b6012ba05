/*
 * Shows the security settings screen: switches for PIN login and fingerprint login, plus rows that
 * open the password change, PIN change, forgot-PIN and threshold screens. onCreate builds the
 * warning dialogs and reads the logged-in Profile from SessionManager, along with any extras from
 * the MPIN flow. It then sets both switches and attaches the listeners. The fingerprint choice
 * lives in PinAuthPref and is forced off whenever the profile says PIN is disabled. Toggling the
 * PIN switch hands off to PinAuthActivity and finishes, and back always restarts
 * NavigationActivity in a fresh task.
 */
package com.smart.one_ka_partner_app.settings

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.forgotmpin.ForgotPinActivity
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.threshold.ThresholdActivity

import net.daldaza.app.pref.PinAuthPref

import org.jetbrains.anko.startActivity

class SecuritySettingsActivity : ChildActivity() {

    private lateinit var errMsgDialog: MaterialDialog
    private lateinit var errMsgThresholdDialog: MaterialDialog
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var sessionManager: SessionManager
    private lateinit var profile: Profile


    /**
     * Order matters here. setDialog must run before attachActions because the listeners show the
     * lateinit dialogs. initializeValues sets the switches before any listener exists, so
     * restoring their state never launches PinAuthActivity or writes the preference again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_settings)
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        setDialog()
        initializeValues()
        setToolbar()
        subscribeUi()
        attachActions()
    }

    /**
     * biometricsStatus runs before the fingerprint switch is read, so a choice carried back from
     * the MPIN flow is already saved in PinAuthPref when the switch shows it.
     */
    private fun initializeValues() {
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser
        findViewById<SwitchCompat>(R.id.mpinEnable).isChecked = profile.isPinEnabled
        biometricsStatus()

        if (profile.isPinEnabled)
            findViewById<SwitchCompat>(R.id.fingerPrintAuth).isChecked  = PinAuthPref(this).hasFingerprint
        else {
            PinAuthPref(this).hasFingerprint = false
            findViewById<SwitchCompat>(R.id.fingerPrintAuth).isChecked  = PinAuthPref(this).hasFingerprint
        }

        setEnabled(profile.isPinEnabled)
    }

    /**
     * Both default to false and are set only from intent extras in biometricsStatus.
     */
    private var isFromMpin: Boolean = false
    private var isBiometrics : Boolean = false

    // Stores the biometrics choice passed along when returning from the MPIN flow.
    private fun biometricsStatus() {

        try {
            // A missing extra yields false, so a plain launch, such as the one from
            // SettingsActivity, leaves the stored fingerprint flag unchanged.
            isFromMpin = intent.getBooleanExtra(FROM_MPIN, false)
        } catch (e: Exception) {
        }
        try {
            isBiometrics = intent.getBooleanExtra(FROM_BIOMETRICS, false)
        } catch (e: Exception) {
        }

        if (isFromMpin){
            PinAuthPref(this).hasFingerprint = isBiometrics
        }
    }

    private fun setEnabled(enable: Boolean) {
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Security Settings"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun subscribeUi() {
        profileViewModel.authSuccess.observe(this, Observer {

        })
    }

    private fun attachActions() {

        findViewById<LinearLayout>(R.id.changePassword).setOnClickListener {
            startActivity<ChangePasswordActivity>()

        }

        findViewById<LinearLayout>(R.id.changePIN).setOnClickListener {
            startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_CHANG_MPIN)
        }

        // Either direction hands off to PinAuthActivity, EXTRA_IS_SECURITY_PIN_ON to enable and
        // EXTRA_IS_SECURITY_PIN_OFF to disable, and finishes. The switch is set again from the session profile when this screen is next
        // created.
        findViewById<SwitchCompat>(R.id.mpinEnable).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_SECURITY_PIN_ON)
                finish()
            } else {
                startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_SECURITY_PIN_OFF)
                finish()
            }
        }

        // With PIN on, the switch writes straight to PinAuthPref. With PIN off, turning it on
        // shows the warning and flips the switch back. That reset re-enters this listener with
        // isChecked false, which the else branch ignores, so it does not loop.
        findViewById<SwitchCompat>(R.id.fingerPrintAuth).setOnCheckedChangeListener { _, isChecked ->
            if (profile.isPinEnabled) {
                PinAuthPref(this).hasFingerprint = isChecked
            } else {
                if (isChecked){
                    errMsgDialog.show()
                    findViewById<SwitchCompat>(R.id.fingerPrintAuth).isChecked = false
                    PinAuthPref(this).hasFingerprint = false
                }
            }
        }


        findViewById<LinearLayout>(R.id.forgotMPIN).setOnClickListener {
            startActivity<ForgotPinActivity>()
        }

        findViewById<LinearLayout>(R.id.loadThreshold).setOnClickListener {
            // Threshold settings open only when the profile has PIN enabled; otherwise the
            // threshold warning dialog is shown.
            if (profile.isPinEnabled)
                startActivity<ThresholdActivity>()
            else
                errMsgThresholdDialog.show()
        }
    }

    private fun setDialog() {
        errMsgDialog =MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_biometric_settings, false)
            .build()
        errMsgThresholdDialog =MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_threshold_settings, false)
            .build()

    }

    override fun onBackPressed() {
        // Back never returns to the previous screen: NEW_TASK with CLEAR_TASK drops the whole back
        // stack and starts NavigationActivity as its only activity.
        val intent = Intent(this@SecuritySettingsActivity, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()
    }

    companion object {
        /**
         * Keys of the boolean extras that biometricsStatus reads when this screen is started from
         * the MPIN flow.
         */
        const val FROM_MPIN = "SecuritySettingsActivity.FROM_OTP"
        const val FROM_BIOMETRICS = "SecuritySettingsActivity.FROM_BIOMETRICS"
    }
}
