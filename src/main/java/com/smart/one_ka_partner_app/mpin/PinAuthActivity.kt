/*
 * Collects a six-digit PIN on an on-screen keypad, or runs a biometric or device-credential check,
 * then completes the flow that launched the screen, chosen by the integer `from` read from
 * EXTRA_FLAG. At six digits proceedPin dispatches by mode: it asks LoginViewModel to verify the
 * PIN, sends a mobile load with the PIN directly, or steps through the change and forgot PIN
 * sequences held in isOldPin, isPinConfirmation and the placeholder fields. Outcomes come back as
 * LiveData observed in subscribeData. A verified PIN and a biometric success both lead to
 * authSuccess, which opens the next screen for the mode. View models and dialogs must exist before
 * subscribeData registers the observers that use them.
 */
package com.smart.one_ka_partner_app.mpin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.multidots.fingerprintauth.FingerPrintAuthCallback
import com.multidots.fingerprintauth.FingerPrintAuthHelper
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.forgotmpin.ForgotPinActivity
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.eload.load.ELoadViewModel
import com.smart.one_ka_partner_app.eload.load.MobileLoadActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.extensions.extraNotNull
import com.smart.one_ka_partner_app.extensions.requireNotNulls
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.paymaya.moneyTopUp.AddMoneyMainActivity
import com.smart.one_ka_partner_app.payment.PaymentSummaryViewModel
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity
import com.smart.one_ka_partner_app.utils.WipeData

import java.util.HashMap
import java.util.concurrent.Executor

import kotlinx.android.synthetic.main.activity_pin_auth.*
import kotlinx.android.synthetic.main.dialog_forgot_sec_pin.btnClose
import kotlinx.android.synthetic.main.dialog_forgot_sec_pin.btnForgotSecPIN
import kotlinx.android.synthetic.main.dialog_successful_transaction_pay_bills.btnPayAnotherBill
import kotlinx.android.synthetic.main.dialog_warning.message
import kotlinx.android.synthetic.main.dialog_warning.title

import net.daldaza.app.pref.PinAuthPref

import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Implements FingerPrintAuthCallback so that a FingerPrintAuthHelper success reaches the same
 * authSuccess routing as a verified PIN or a BiometricPrompt success.
 */
class PinAuthActivity : AppCompatActivity(), FingerPrintAuthCallback {
    val TAG = PinAuthActivity::class.java.simpleName

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var viewModel: LoginViewModel
    private lateinit var paymentSummaryViewModel: PaymentSummaryViewModel
    private lateinit var eLoadViewModel: ELoadViewModel
    private lateinit var pinAuthViewModel: PinAuthViewModel
    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    internal lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Obtained from the same owner with the same class as viewModel, so ViewModelProvider hands
     * back the same LoginViewModel instance. The two names differ only in use: this one for
     * session validation, viewModel for PIN checks.
     */
    private lateinit var logoutViewModel: LoginViewModel

    /**
     * Every dialog below is built once in setDialogs. Observers in subscribeData show and dismiss
     * them, so setDialogs has to run before any LiveData value can arrive, or the lateinit access
     * throws.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var sendingLoadDialog: MaterialDialog
    private lateinit var fingerprintDialog: MaterialDialog
    private lateinit var eloadSuccessDialog: MaterialDialog
    internal lateinit var errMsgDialog: MaterialDialog
    private lateinit var paymentProgressDialog: MaterialDialog
    private lateinit var fingerprintAuthHelper: FingerPrintAuthHelper
    private lateinit var successDialog: MaterialDialog
    private lateinit var successPromoDialog: MaterialDialog
    internal lateinit var payBillsSuccessDialog: MaterialDialog
    private var executor: Executor? = null
    private lateinit var proceedDialog: MaterialDialog
    /**
     * Assigned in fingerprintAuth, which runs only for the modes that setFinger lets through.
     */
    private lateinit var prefs: PinAuthPref
    private var profile: Profile? = null
    private lateinit var forgotSecPINDialog: MaterialDialog
    /**
     * Filled from the "OPT CODE" extra only at the confirmation step of the two forgot modes, just
     * before forgotMPIN is called.
     */
    var OtpCode = ""
    /**
     * Copy of the last six-digit entry that proceedPin handled, kept after pinView is cleared.
     * authSuccess passes it to updateProfilePIN in the security-PIN on and off modes.
     */
    var pinHolder = ""
    var MpinMobileNumber = ""
    private var sessionManager: SessionManager? = null
    /**
     * Change-MPIN step flag: false while the current PIN is expected, true once it has been
     * captured in oldPinPlaceholder.
     */
    var isOldPin = false
    /**
     * Confirmation step flag shared by change and forgot modes: true once the first new-PIN entry
     * sits in pinPlaceholder. onBackPressed resets it in the forgot modes.
     */
    var isPinConfirmation = false
    /**
     * First entry of the new PIN. The next six-digit entry must equal it before changeMPIN or
     * forgotMPIN is called.
     */
    var pinPlaceholder = ""
    var oldPinPlaceholder = ""
    private var pincode = ""
    /**
     * Description text for the BiometricPrompt. authUser and the login branch of proceedPin
     * overwrite it for the login mode.
     */
    var biometricsLabelDescription = "use fingerprint to proceed with this transaction"

    /**
     * The order matters here. View models come first, because setPin's listeners and subscribeData
     * use them. Dialogs come before subscribeData, because observers show them. setFinger runs
     * last, so a biometric success already has its observers and dialogs in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_auth)
        // Assigned before any observer or biometric callback can call authSuccess, which logs
        // analytics events in the mobile-load modes.
        firebaseAnalytics = Firebase.analytics

        initializeValues()
        setPin()
        setDialogs()
        subscribeData()
        setFinger()
        firebaseAnalytics = Firebase.analytics
    }

    private fun initializeValues() {
        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        paymentSummaryViewModel = ViewModelProviders.of(this)[PaymentSummaryViewModel::class.java]
        eLoadViewModel = ViewModelProviders.of(this)[ELoadViewModel::class.java]
        pinAuthViewModel = ViewModelProviders.of(this)[PinAuthViewModel::class.java]
        addLoadWalletViewModel = ViewModelProviders.of(this)[AddLoadWalletViewModel::class.java]
        profileViewModel = ViewModelProviders.of(this)[ProfileViewModel::class.java]
        logoutViewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        // Passing `from` reads the EXTRA_FLAG delegate now, during creation, rather than at the
        // first key press.
        requireNotNulls(from)
        // The answer arrives through authSuccessValidateSession, which subscribeData observes.
        // LiveData delivers the latest value when an observer becomes active, so a result posted
        // before the observer exists is not lost.
        logoutViewModel.validateSession()
    }

    /**
     * Sets the instruction text for the change and forgot modes and wires the keypad. Digit keys
     * append a digit, imgProceed submits, and imgCancel deletes the last digit through the
     * no-argument updatePin.
     */
    fun setPin() {
        if (from == EXTRA_IS_CHANG_MPIN) {
            pinInstruct.text = "Enter your 6-DIGIT SECURITY PIN"
        }
        if (from == EXTRA_IS_FORGOT_MPIN || from == EXTRA_IS_LOGIN_FORGOT_MPIN) {
            pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN"
            lblMessageChangePin.show()
        }
        txtOne.setOnClickListener { updatePin(1) }
        txtTwo.setOnClickListener { updatePin(2) }
        txtThree.setOnClickListener { updatePin(3) }
        txtFour.setOnClickListener { updatePin(4) }
        txtFive.setOnClickListener { updatePin(5) }
        txtSix.setOnClickListener { updatePin(6) }
        txtSeven.setOnClickListener { updatePin(7) }
        txtEight.setOnClickListener { updatePin(8) }
        txtNine.setOnClickListener { updatePin(9) }
        txtZero.setOnClickListener { updatePin(0) }
        imgProceed.setOnClickListener { proceedPin() }
        imgCancel.setOnClickListener { updatePin() }
    }

    /**
     * Appends one digit. When the length reaches exactly six, proceedPin is scheduled on the
     * main-thread Handler 500 ms later; for example, taps 1 to 6 give "123456" and trigger it. If
     * imgProceed is also pressed in that window, the first run clears pinView and the second finds
     * length 0 and does nothing.
     */
    fun updatePin(code: Int) {
        pinView.setText(pinView.text.toString() + code)
        if (pinView.length() == 6) {
            Handler().postDelayed({ proceedPin() }, 500)
        }
    }

    /**
     * Acts only when exactly six characters are entered; any other length leaves everything
     * unchanged. Unless a branch returns early, the entry is copied to pinHolder and pinView is
     * cleared at the end.
     */
    fun proceedPin() {
        // Initialised before the branches below read AccountManager.account.email.
        AccountManager.init(this)
        if (6 == pinView.text.toString().length) {
            when (from) {
                // The verdict arrives through viewModel.authSuccess, which calls authSuccess, and
                // that opens NavigationActivity.
                EXTRA_IS_LOGIN -> {
                    biometricsLabelDescription = "Login with your biometrics"
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                EXTRA_IS_PAY_BILLS -> {
                    // The pay-bills summary extra is read before the PIN is sent. authSuccess
                    // later passes it to paymentSummaryViewModel.transact.
                    requireNotNulls(summaryFormedData)
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                // No separate PIN check here: the PIN travels with the load request itself. The
                // outcome comes back through eLoadViewModel.loadIsSuccess, errMessage and message,
                // and the value this returns is discarded.
                EXTRA_IS_MOBILE_LOAD -> {
                    eLoadViewModel.sendLoadV2(
                        pinView.text.toString(),
                        mobileProvider,
                        mobileNo,
                        mobileElpkw,
                        mobileEloadAmount,
                        mobileEloadIsSuki,
                        mobileEloadActualAmount
                    ).toString()
                }
                // Same as the plain mobile-load branch, but it sends the offer, session,
                // experience and promo IDs from the NBO extras instead of amounts.
                EXTRA_IS_MOBILE_LOAD_NBO -> {
                    eLoadViewModel.sendLoadNBO(
                        pinView.text.toString(),
                        mobileProvider,
                        mobileNo,
                        nboOfferID,
                        nboSessionID,
                        nboExpID,
                        nboPromoID
                    ).toString()
                }
                EXTRA_IS_LOAD_WALLET -> {
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                EXTRA_IS_TOP_UP_ADD_MONEY -> {
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                // Takes three entries in a row. Example: 111111 is stored as the old PIN; 222222
                // becomes pinPlaceholder; a second 222222 matches, so changeMPIN("111111",
                // "222222", "222222") is called. Completion is signalled by
                // pinAuthViewModel.isSuccess, not by authSuccess.
                EXTRA_IS_CHANG_MPIN -> {
                    lblMessageChangePin.show()
                    if (isOldPin) {
                        if (isPinConfirmation) {
                            // On a mismatch the flags stay in the confirmation step, so the next
                            // six-digit entry is compared with the same pinPlaceholder again.
                            if (pinPlaceholder == pinView.text.toString()) {
                                pinAuthViewModel.changeMPIN(
                                    oldPinPlaceholder,
                                    pinPlaceholder,
                                    pinView.text.toString()
                                )
                            } else {
                                longToast("PIN doesn't match, Please try again.")
                            }
                            // This return skips the pinHolder copy and the clearing at the end, so
                            // the third entry stays visible in pinView.
                            return
                        } else {
                            pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN again"
                            pinInstruct.setTextSize(16.0F)
                            pinPlaceholder = pinView.text.toString()
                            pinView.text?.clear()
                            isPinConfirmation = true
                        }
                    } else {
                        pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN"
                        // Reached only by the first entry. The clearing and isOldPin = true just
                        // below then move the flow on to the new-PIN step.
                        oldPinPlaceholder = pinView.text.toString()
                    }
                    pinView.text?.clear()
                    isOldPin = true

                }
                // After the current PIN is verified, authSuccess opens a fresh instance of this
                // screen in change-MPIN mode.
                EXTRA_IS_SECURITY_PIN -> {

                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                EXTRA_IS_SECURITY_PIN_ON -> {
                    if (pinPlaceholder == pinView.text.toString()) {
                    }
                    // Whatever is typed here ends up in pinHolder at the end of the method.
                    // authSuccess sends it to updateProfilePIN once viewModel reports success.
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                EXTRA_IS_SECURITY_PIN_OFF -> {
                    if (pinPlaceholder == pinView.text.toString()) {
                    }
                    viewModel.authenticateViaPin(
                        AccountManager.account.email,
                        pinView.text.toString(),
                        true
                    )
                }
                // Takes two entries. The first one is stored in pinPlaceholder. The second must
                // match it, and then the OTP and mobile number extras are read and sent with both
                // entries to forgotMPIN.
                EXTRA_IS_FORGOT_MPIN -> {
                    if (isPinConfirmation) {
                        if (pinPlaceholder == pinView.text.toString()) {
                            // If either extra is absent, toString() on the null result gives the
                            // text "null", and that text is what forgotMPIN receives.
                            OtpCode = intent.getStringExtra("OPT CODE").toString()
                            MpinMobileNumber = intent.getStringExtra("Mobile Number").toString()
                            pinAuthViewModel.forgotMPIN(
                                pinPlaceholder,
                                pinView.text.toString(),
                                OtpCode,
                                MpinMobileNumber
                            )
                        } else {
                            longToast("PIN doesn't match, Please try again.")
                        }
                        return
                    } else {
                        pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN again"
                        pinInstruct.setTextSize(16.0F)
                        pinPlaceholder = pinView.text.toString()
                        pinView.text?.clear()
                        isPinConfirmation = true
                    }
                }
                // Same two-entry sequence as EXTRA_IS_FORGOT_MPIN. Only the isSuccess observer
                // behaves differently: it opens a login PIN screen afterwards.
                EXTRA_IS_LOGIN_FORGOT_MPIN -> {
                    if (isPinConfirmation) {
                        if (pinPlaceholder == pinView.text.toString()) {
                            OtpCode = intent.getStringExtra("OPT CODE").toString()
                            MpinMobileNumber = intent.getStringExtra("Mobile Number").toString()
                            pinAuthViewModel.forgotMPIN(
                                pinPlaceholder,
                                pinView.text.toString(),
                                OtpCode,
                                MpinMobileNumber
                            )
                        } else {
                            longToast("PIN doesn't match, Please try again.")
                        }
                        return
                    } else {
                        pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN again"
                        pinInstruct.setTextSize(16.0F)
                        pinPlaceholder = pinView.text.toString()
                        pinView.text?.clear()
                        isPinConfirmation = true
                    }
                }
                // On success, authSuccess opens SecuritySettingsActivity and passes on the
                // biometrics flag.
                EXTRA_IS_FINGER_PRINT -> {
                    viewModel.authenticateViaPin(
                        AccountManager.account.email, pinView.text.toString(), true
                    )
                }

            }
            pinHolder = pinView.text.toString()
            pinView.text?.clear()
        }
    }

    /**
     * Removes the last digit. dropLast(1) on an empty string returns an empty string, so pressing
     * cancel on an empty field changes nothing.
     */
    fun updatePin() {
        pinView.setText(pinView.text.toString().dropLast(1))
    }


    /**
     * Reached from the viewModel.authSuccess observer, from the BiometricPrompt success callback
     * and from onAuthSuccess. Each branch finishes the flow for one mode. The change and forgot
     * modes never start a biometric prompt or call authenticateViaPin, so their branches here have
     * nothing to do.
     */
    fun authSuccess() {

        when (from) {
            EXTRA_IS_LOGIN -> {
                val intent = Intent(this, NavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the existing task before
                // NavigationActivity starts, so Back cannot return to this PIN screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            EXTRA_IS_PAY_BILLS -> {

                // The payment outcome is reported through paymentSummaryViewModel.isLoading,
                // message and paymentSuccessfull, all observed in subscribeData.
                paymentSummaryViewModel.transact(summaryFormedData)
            }
            EXTRA_IS_MOBILE_LOAD -> {
                // Only records an analytics event. The load was already sent from proceedPin, and
                // its result is handled by the eLoadViewModel observers.
                firebaseAnalytics.logEvent(
                    "eload_promo_success",
                    bundleOf(Pair("isSuccess", "successs"))
                )
            }
            EXTRA_IS_MOBILE_LOAD_NBO -> {
                firebaseAnalytics.logEvent(
                    "eload_promo_success",
                    bundleOf(Pair("isSuccess", "success"))
                )

            }
            EXTRA_IS_LOAD_WALLET -> {
                // Stays "" only if reading the extra throws. A missing extra instead gives "null",
                // through toString() on the null string.
                var load = ""
                try {
                    load = intent.getStringExtra("AddLoadWalletActivity.LOAD").toString()

                } catch (e: Exception) {
                }
                // Returns to AddLoadWalletActivity with FROM_OTP set to true, passing the load
                // value back to it.
                startActivity<AddLoadWalletActivity>(
                    "AddLoadWalletActivity.FROM_OTP" to true, "AddLoadWalletActivity.LOAD" to load

                )
                finish()
            }
            EXTRA_IS_TOP_UP_ADD_MONEY -> {
                // Reopens the add-money screen on its success fragment, then finishes this screen.
                startActivity<AddMoneyMainActivity>(
                    AddMoneyMainActivity.EXTRA_FRAGMENT_TAG to AddMoneyMainActivity.TAG_FRAGMENT_CODE_SUCCESS
                )
                finish()

            }
            EXTRA_IS_CHANG_MPIN -> {
            }
            EXTRA_IS_SECURITY_PIN -> {
                // This instance is not finished, so pressing Back in the new change-MPIN screen
                // goes to SecuritySettingsActivity, as onBackPressed does for that mode.
                startActivity<PinAuthActivity>(
                    EXTRA_FLAG to EXTRA_IS_CHANG_MPIN
                )
            }
            EXTRA_IS_SECURITY_PIN_ON -> {
                // Navigation does not wait for the result of updateProfilePIN, only for the fixed
                // 1500 ms delay posted on the main-thread Handler.
                profileViewModel.updateProfilePIN(pinHolder, true)
                Handler().postDelayed({
                    val intent = Intent(baseContext, SecuritySettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                    finish()
                }, 1500)

            }
            EXTRA_IS_SECURITY_PIN_OFF -> {
                profileViewModel.updateProfilePIN(pinHolder, false)
                Handler().postDelayed({
                    val intent = Intent(baseContext, SecuritySettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                    finish()
                }, 1500)
            }
            EXTRA_IS_FORGOT_MPIN -> {
            }
            EXTRA_IS_LOGIN_FORGOT_MPIN -> {
            }
            EXTRA_IS_FINGER_PRINT -> {
                // Forwards the incoming FROM_BIOMETRICS flag as received, defaulting to false,
                // together with FROM_OTP set to true.
                startActivity<SecuritySettingsActivity>(
                    "SecuritySettingsActivity.FROM_OTP" to true,
                    "SecuritySettingsActivity.FROM_BIOMETRICS" to intent.getBooleanExtra(
                        "SecuritySettingsActivity.FROM_BIOMETRICS",
                        false
                    )
                )
                finish()

            }
        }
    }

    /**
     * All observers are bound to this activity's lifecycle, so they stop delivering values once it
     * is destroyed.
     */
    fun subscribeData() {
        // A null value is ignored. A false value wipes local data through WipeData.LogOut and
        // sends the user to LoginActivity on a cleared task.
        logoutViewModel.authSuccessValidateSession.observe(this, Observer {
            if (it != null) {
                if (it) {
                    println("have active session")
                } else {
                    toast("Your session has expired or you do not have active session.")
                    WipeData.LogOut(this)
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                    finish()
                }
            }
        })
        // Only a value of true advances the flow; false and null do nothing. Failures reach the
        // user through toastMessage instead.
        viewModel.authSuccess.observe(this, Observer {
            if (it == true) {
                authSuccess()
            }
        })
        viewModel.authProcessing.observe(this, Observer {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })
        // A message containing the maximum-invalid-attempts phrase opens forgotSecPINDialog
        // instead of a toast. The check is a plain, case-sensitive substring match on the server
        // text.
        viewModel.toastMessage.observe(this, Observer {
            if (it != null) {
                if (it.contains("You have reached the maximum invalid attempts")) {
                    forgotSecPINDialog.show()
                } else {
                    toast(it)
                }
            }
        })
        // A false value ends the session the same way as the validateSession observer above: local
        // data is wiped and LoginActivity starts on a cleared task.
        viewModel.statusCode.observe(this, Observer {
            if (it) {
                Log.e(TAG, "Session active true")
            } else {
                toast("Session expired")
                WipeData.LogOut(this)
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
        })
        paymentSummaryViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    paymentProgressDialog.show()
                } else {
                    paymentProgressDialog.dismiss()
                }
            }
        })
        paymentSummaryViewModel.message.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
        // Any non-null value shows the success dialog; the value itself is not checked. That
        // dialog cannot be cancelled, so the user leaves only through its two buttons.
        paymentSummaryViewModel.paymentSuccessfull.observe(this, Observer {
            if (it != null) {
                payBillsSuccessDialog.show()
            }
        })
        // A successful load shows eloadSuccessDialog. Dismissing that dialog opens
        // NavigationActivity on a cleared task.
        eLoadViewModel.loadIsSuccess.observe(this, Observer {
            if (it != null) {
                progressDialog.show()
                eloadSuccessDialog.show()

            }
        })
        eLoadViewModel.loadIsSuccessNBO.observe(this, Observer {
            if (it != null) {
                progressDialog.show()
                eloadSuccessDialog.show()

            }
        })
        eLoadViewModel.message.observe(this, Observer {
            if (it != null) {
                toast(it)
            }
        })
        // progressDialog is dismissed on every emission before sendingLoadDialog is toggled, so
        // the validating and sending dialogs never show together.
        eLoadViewModel.isLoading.observe(this, Observer {
            progressDialog.dismiss()
            if (it) {
                sendingLoadDialog.show()
            } else {
                sendingLoadDialog.dismiss()
            }
        })
        // Fills the title and message of the warning layout and shows it. Its dismiss listener
        // finishes this activity, so a failed load also closes the PIN screen.
        eLoadViewModel.errMessage.observe(this, Observer {
            if (it != null) {
                errMsgDialog.title.text = "Loading Failed"
                errMsgDialog.message.text = it
                errMsgDialog.show()

            }
        })
        pinAuthViewModel.isLoading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        pinAuthViewModel.toastMessage.observe(this, Observer {
            if (it != null) {
                toast(it)
            }
        })
        // False is ignored. On true the screen finishes; in the login-forgot mode a login PIN
        // screen opens first, so the user can sign in with the new PIN.
        pinAuthViewModel.isSuccess.observe(this, Observer {
            if (it) {
                if (from == EXTRA_IS_LOGIN_FORGOT_MPIN) {
                    startActivity<PinAuthActivity>(
                        EXTRA_FLAG to EXTRA_IS_LOGIN
                    )

                }
                finish()
            }
        })
    }

    /**
     * Builds every dialog once. Several dismiss listeners navigate away on their own, so
     * dismissing those dialogs ends this screen rather than returning to the keypad.
     */
    private fun setDialogs() {
        fingerprintDialog =
            MaterialDialog.Builder(this).title("Authentication")
                .customView(R.layout.dialog_fingerprint_auth, false)
                .negativeText("Cancel").build()
        eloadSuccessDialog =
            MaterialDialog.Builder(this)
                .customView(R.layout.dialog_successful_mobile_load, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    val intent = Intent(this, NavigationActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }).build()
        errMsgDialog =
            MaterialDialog.Builder(this).customView(R.layout.dialog_warning, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    finish()
                }).build()
        // Indeterminate and not cancellable. It is shared by PIN validation, by pinAuthViewModel
        // loading and by the load-success path.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait, We are validating your PIN").progress(true, 0)
            .cancelable(false).build()
        paymentProgressDialog =
            MaterialDialog.Builder(this).content("Please wait, Processing your request")
                .progress(true, 0)
                .cancelable(false).build()
        successDialog =
            MaterialDialog.Builder(this).customView(R.layout.dialog_successful_transaction, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    val intent = Intent(this, NavigationActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }).build()
        payBillsSuccessDialog =
            MaterialDialog.Builder(this)
                .customView(R.layout.dialog_successful_transaction_pay_bills, false)
                .cancelable(false).build()

        // Synthetic accessors called with a Dialog as receiver look views up by id inside that
        // dialog. So btnClose here finds the button with that id in this dialog's layout, whatever
        // layout the import names.
        with(payBillsSuccessDialog) {
            btnClose.setOnClickListener {
                val intent = Intent(this@PinAuthActivity, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()

            }
            btnPayAnotherBill.setOnClickListener {
                val intent = Intent(this@PinAuthActivity, NavigationActivity::class.java)
                intent.putExtra("DashboardFragment.EXTRA_FLAG", "FROM_PAY_BILLS")
                // CLEAR_TASK removes this activity along with the rest of the task, which is why
                // this listener needs no finish().
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }

        successPromoDialog =
            MaterialDialog.Builder(this)
                .customView(R.layout.dialog_successful_mobile_load, false)
                .dismissListener(DialogInterface.OnDismissListener {
                    val intent = Intent(this, NavigationActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }).build()
        proceedDialog = MaterialDialog.Builder(this).customView(R.layout.dialog_mobile_proceed, false)
            .dismissListener(DialogInterface.OnDismissListener { }).build()
        sendingLoadDialog =
            MaterialDialog.Builder(this).content("Please wait, Processing your request")
                .progress(true, 0).cancelable(false).build()

        forgotSecPINDialog =
            MaterialDialog.Builder(this)
                .customView(R.layout.dialog_forgot_sec_pin, false)
                .cancelable(false).build()

        // Shown from the toastMessage observer after too many invalid attempts. btnForgotSecPIN
        // starts the reset flow in login-forgot mode and leaves this dialog and screen open.
        with(forgotSecPINDialog) {
            btnClose.setOnClickListener {
                forgotSecPINDialog.dismiss()
            }
            btnForgotSecPIN.setOnClickListener {
                startActivity<ForgotPinActivity>(
                    "ForgotPinActivity.EXTRA_FROM" to EXTRA_IS_LOGIN_FORGOT_MPIN
                )
            }
        }
    }



    /**
     * Each extra is read through extraNotNull from the launching Intent, and only in the branches
     * of its mode. For example, the mobile-load extras are touched only for EXTRA_IS_MOBILE_LOAD,
     * so a caller has to supply just the extras of the mode it picks.
     */
    private val from: Int by extraNotNull(EXTRA_FLAG)
    /**
     * Required only for EXTRA_IS_PAY_BILLS. It is read in proceedPin before authentication and
     * passed to transact afterwards.
     */
    private val summaryFormedData: HashMap<String, String> by extraNotNull(EXTRA_PAY_BILLS)
    private val mobileProvider: Provider by extraNotNull(EXTRA_MOBILE_LOAD_PROVIDER)
    private val mobileNo: String by extraNotNull(EXTRA_MOBILE_LOAD_MOBILE_NUMBER)
    private val mobileElpkw: String by extraNotNull(EXTRA_MOBILE_LOAD_METHOD_ELPKW)
    private val mobileEloadAmount: String by extraNotNull(EXTRA_MOBILE_LOAD_AMOUNT)
    private val mobileEloadIsSuki: Boolean by extraNotNull(EXTRA_MOBILE_LOAD_IS_SUKI)
    private val mobileEloadActualAmount: String by extraNotNull(EXTRA_MOBILE_LOAD_ACTUAL_AMOUNT)

    /**
     * Required only for EXTRA_IS_MOBILE_LOAD_NBO and passed unchanged to sendLoadNBO.
     */
    private val nboOfferID: String by extraNotNull(EXTRA_MOBILE_LOAD_OFFER_ID)
    private val nboSessionID: String by extraNotNull(EXTRA_MOBILE_LOAD_SESSION_ID)
    private val nboExpID: String by extraNotNull(EXTRA_MOBILE_LOAD_EXPERIENCE_ID)
    private val nboPromoID: String by extraNotNull(EXTRA_MOBILE_LOAD_PROMO_ID)

    companion object {
        const val EXTRA_FLAG = "PinAuthActivity.EXTRA_FLAG"
        const val EXTRA_PAY_BILLS = "PinAuthActivity.EXTRA_PAY_BILLS"
        const val EXTRA_MOBILE_LOAD_PROVIDER = "PinAuthActivity.EXTRA_MOBILE_LOAD_PROVIDER"
        const val EXTRA_MOBILE_LOAD_MOBILE_NUMBER = "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER"
        const val EXTRA_MOBILE_LOAD_METHOD_ELPKW = "PinAuthActivity.EXTRA_MOBILE_LOAD_METHOD_ELPKW"
        const val EXTRA_MOBILE_LOAD_AMOUNT = "PinAuthActivity.EXTRA_MOBILE_LOAD_AMOUNT"
        const val EXTRA_MOBILE_LOAD_IS_SUKI = "PinAuthActivity.EXTRA_MOBILE_LOAD_IS_SUKI"
        const val EXTRA_MOBILE_LOAD_ACTUAL_AMOUNT =
            "PinAuthActivity.EXTRA_MOBILE_LOAD_ACTUAL_AMOUNT"

        const val EXTRA_MOBILE_LOAD_OFFER_ID =
            "PinAuthActivity.EXTRA_MOBILE_LOAD_OFFER_ID"
        const val EXTRA_MOBILE_LOAD_SESSION_ID =
            "PinAuthActivity.EXTRA_MOBILE_LOAD_SESSION_ID"
        const val EXTRA_MOBILE_LOAD_EXPERIENCE_ID =
            "PinAuthActivity.EXTRA_MOBILE_LOAD_EXPERIENCE_ID"
        const val EXTRA_MOBILE_LOAD_PROMO_ID =
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROMO_ID"


        // Mode values carried in EXTRA_FLAG. The thirteen values are distinct, and every `when` on
        // `from` compares against them.
        const val EXTRA_IS_LOGIN = 1
        const val EXTRA_IS_PAY_BILLS = 2
        const val EXTRA_IS_MOBILE_LOAD = 3
        const val EXTRA_IS_CHANG_MPIN = 4
        const val EXTRA_IS_FORGOT_MPIN = 5
        const val EXTRA_IS_SECURITY_PIN = 6
        const val EXTRA_IS_LOAD_WALLET = 7
        const val EXTRA_IS_SECURITY_PIN_ON = 8
        const val EXTRA_IS_SECURITY_PIN_OFF = 9
        const val EXTRA_IS_TOP_UP_ADD_MONEY = 10
        const val EXTRA_IS_FINGER_PRINT = 11
        const val EXTRA_IS_MOBILE_LOAD_NBO = 12
        const val EXTRA_IS_LOGIN_FORGOT_MPIN = 13

    }

    /**
     * The other FingerPrintAuthCallback methods below are left empty, so failures and missing
     * hardware only leave the PIN keypad as the way in.
     */
    override fun onAuthSuccess(cryptoObject: FingerprintManager.CryptoObject?) {
        authSuccess()
    }

    override fun onAuthFailed(errorCode: Int, errorMessage: String?) {
    }

    override fun onBelowMarshmallow() {
    }

    override fun onNoFingerPrintRegistered() {
    }

    override fun onNoFingerPrintHardwareFound() {
    }


    /**
     * Offers the biometric prompt only in the login, pay-bills, security-PIN, load-wallet and
     * top-up modes. Every other mode depends on a typed PIN, because those flows need its digits,
     * such as pinHolder and the change and forgot entries.
     */
    private fun setFinger() {
        if (from == EXTRA_IS_MOBILE_LOAD || from == EXTRA_IS_MOBILE_LOAD_NBO
            || from == EXTRA_IS_CHANG_MPIN || from == EXTRA_IS_FORGOT_MPIN
            || from == EXTRA_IS_LOGIN_FORGOT_MPIN || from == EXTRA_IS_SECURITY_PIN_ON
            || from == EXTRA_IS_SECURITY_PIN_OFF || from == EXTRA_IS_FINGER_PRINT
        ) {
        } else {

            fingerprintAuth()
        }
    }

    /**
     * Returns without showing a prompt unless PinAuthPref records that fingerprint login is
     * enabled.
     */
    private fun fingerprintAuth() {
        prefs = PinAuthPref(this)
        if (!PinAuthPref(this).hasFingerprint) {
            return
        }
        showBiometricPrompt()
    }

    private fun getCancellationSignal(): CancellationSignal {
        //cancel authentication request if any
        val cancellationSignal = CancellationSignal()
        cancellationSignal.setOnCancelListener(CancelListener)
        return cancellationSignal
    }

    private object CancelListener :
        CancellationSignal.OnCancelListener {
        override fun onCancel() {
        }
    }

    private fun showBiometricPrompt() {
        val mainExecutor = ContextCompat.getMainExecutor(this)
        authUser(mainExecutor)
    }

    /**
     * setDeviceCredentialAllowed(true) lets the device screen lock stand in for a biometric, so
     * authSuccess can also run without the app PIN being typed. Callbacks run on the main
     * executor. Errors and failed attempts are only printed, and the keypad stays usable.
     */
    private fun authUser(executor: Executor) {
        if (from == EXTRA_IS_LOGIN) {
            biometricsLabelDescription = "Login with your biometrics"
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometrics Authentication")
            .setDescription(biometricsLabelDescription)
            .setDeviceCredentialAllowed(true).build()
        val biometricPrompt =
            BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    authSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    println("error")
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    println("failed")
                }
            })
        biometricPrompt.authenticate(promptInfo)
    }

    private fun showFingerPrintDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val fingerprintManager =
                    getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                if (!fingerprintManager.isHardwareDetected || !fingerprintManager.hasEnrolledFingerprints() || AccountManager.account.pin.isBlank()) {
                } else {
                    fingerprintAuthHelper = FingerPrintAuthHelper.getHelper(this, this)
                    fingerprintDialog.show()
                    fingerprintAuthHelper.startAuth();
                }
            } catch (e: Exception) {
                Log.e("PinAuthentication", "Failed to call finger print dialog")
            }
        }
    }

    /**
     * Back navigation depends on the mode. Login closes the whole affinity. Pay bills and security
     * PIN use the default behaviour. The other modes reopen their parent screen on a cleared task.
     */
    override fun onBackPressed() {
        when (from) {
            EXTRA_IS_LOGIN -> finishAffinity()
            EXTRA_IS_PAY_BILLS -> {
                super.onBackPressed()
            }
            EXTRA_IS_MOBILE_LOAD -> {
                val intent = Intent(this, MobileLoadActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_CHANG_MPIN -> {
                val intent = Intent(this, SecuritySettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_SECURITY_PIN -> {

                super.onBackPressed()
            }
            EXTRA_IS_LOAD_WALLET -> {
                val intent = Intent(this, AddLoadWalletActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_SECURITY_PIN_ON -> {
                val intent = Intent(this, SecuritySettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_SECURITY_PIN_OFF -> {
                val intent = Intent(this, SecuritySettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_FORGOT_MPIN -> {
                // At the confirmation step, Back returns to the first new-PIN entry: the flag and
                // placeholder are cleared and the prompt size goes back to 18.
                if (isPinConfirmation) {
                    pinView.text?.clear()
                    isPinConfirmation = false
                    pinPlaceholder = ""
                    pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN"
                    pinInstruct.setTextSize(18.0F)
                } else {
                    startActivity<ForgotPinActivity>()
                    finish()
                }


            }
            EXTRA_IS_TOP_UP_ADD_MONEY -> {
                // Reopens the add-money screen on its code-input fragment before closing the
                // activities of this affinity.
                startActivity<AddMoneyMainActivity>(
                    AddMoneyMainActivity.EXTRA_FRAGMENT_TAG to AddMoneyMainActivity.TAG_FRAGMENT_CODE_INPUT
                )
                finishAffinity()

            }
            EXTRA_IS_FINGER_PRINT -> {
                val intent = Intent(this, SecuritySettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_MOBILE_LOAD_NBO -> {
                val intent = Intent(this, MobileLoadActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
            EXTRA_IS_LOGIN_FORGOT_MPIN -> {
                // Same step-back rule as EXTRA_IS_FORGOT_MPIN. Leaving from the first step reopens
                // ForgotPinActivity in login-forgot mode.
                if (isPinConfirmation) {
                    pinView.text?.clear()
                    isPinConfirmation = false
                    pinPlaceholder = ""
                    pinInstruct.text = "Enter your new 6-DIGIT SECURITY PIN"
                    pinInstruct.setTextSize(18.0F)
                } else {
                    startActivity<ForgotPinActivity>(
                        "ForgotPinActivity.EXTRA_FROM" to EXTRA_IS_LOGIN_FORGOT_MPIN
                    )
                    finish()
                }
            }
        }
    }
}
