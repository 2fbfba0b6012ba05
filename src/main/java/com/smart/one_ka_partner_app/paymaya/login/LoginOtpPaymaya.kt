/*
 * Runs the second step of a wallet login: the user enters a one-time code, either typed or filled
 * in from an SMS the user agrees to share, and the screen then completes login and routes to
 * whichever feature asked for it. The numeric from_otp extra, one of the companion constants,
 * picks both the success destination and where Back goes. Data moves through PaymayaViewModel
 * LiveData: a verified code yields a device token, which triggers the credential login, whose
 * success flag triggers navigation. Profile and service flags from the login response are stored
 * in PaymayaRegManager. OTP_ID and DEVICE_TOKEN are shared state that observers rewrite and click
 * handlers read.
 */
package com.smart.one_ka_partner_app.paymaya.login

import android.content.Intent
import android.content.IntentFilter
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.extensions.requireNotNulls
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.PaymayaQRCode
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.moneyTopUp.AddMoneyMainActivity
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaPersonalInfoActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaPersonalInfoActivityEdit
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaRegistrationFormActivity
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_generic_otp.*
import kotlinx.android.synthetic.main.dialog_confirm_auto_replenish.*
import kotlinx.android.synthetic.main.dialog_paymaya_error_login_spiel.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginOtpPaymaya:AppCompatActivity() {
    /**
     * Request code used to start the consent screen handed over by the SMS receiver;
     * onActivityResult ignores results carrying any other code.
     */
    private val REQ_USER_CONSENT = 200

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Resolved on first access, which init forces during onCreate. A missing extra, or one that is
     * not an Int, throws IllegalArgumentException with the extra key as its message, so callers
     * must always pass a companion value, e.g. OTP_QR_CODE (2).
     */
    private val from_otp by lazy {
        intent?.extras?.get(FLAG_OTP_LOGIN_PAYMAYA) as? Int ?:
        throw IllegalArgumentException(FLAG_OTP_LOGIN_PAYMAYA)
    }
    
    private lateinit var viewModel: PaymayaViewModel
    /**
     * Sent with the typed code to verifyOtpPaymaya; starts as the intent value and is replaced
     * whenever a resend produces a new ID through paymayaOtpID.
     */
    private var OTP_ID:String = ""
    /**
     * Set only by the paymayaDeviceToken observer, just before otpSuccess reads it.
     */
    private var DEVICE_TOKEN:String = ""
    /**
     * Password carried in from the launching screen and replayed in authPaymaya once the code is
     * verified.
     */
    private var PASS_LOGIN:String = ""
    private var sessionManager:SessionManager?= null
    private var profile: Profile? = null
    private lateinit var progressDialog: MaterialDialog
    /**
     * init must run first because setEvents and subscribeUi use the viewModel it creates.
     * Observers registered here are dispatched only once the activity is started, after the rest
     * of onCreate has assigned progressDialog and firebaseAnalytics. Listening for a consent SMS
     * begins at once so an incoming code can prefill the field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        init()
        setEvents()
        setupDialog()
        subscribeUi()
        firebaseAnalytics = Firebase.analytics
        startSmartUserConsent()


    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        sessionManager = SessionManager(this)

        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null", so these fields are never null.
        OTP_ID = intent.getStringExtra("LoginPaymaya.OTP_ID").toString()
        PASS_LOGIN = intent.getStringExtra("LoginPaymaya.PASS_LOGIN").toString()
        // Reading from_otp here forces its lazy lookup, so a bad launch fails immediately rather
        // than at the first click or Back press.
        requireNotNulls(this, from_otp)
    }

    private fun setEvents() {
        // The outcome arrives later through paymayaDeviceToken or the error-code observer, not as
        // a return value.
        proceedBtn.setOnClickListener {
            viewModel.verifyOtpPaymaya(OTP_ID,txtOtpPin.stringValue())
        }
        // Resend is a chain: a fresh access token is fetched, its observer stores it and requests
        // a new code, and the paymayaOtpID observer then swaps in the new OTP_ID. A new consent
        // request is opened so the resent SMS can also be captured.
        lblResendOtp.setOnClickListener {
            viewModel.paymayaAccessToken()
            toast(resources.getString(R.string.resend_otp_prompt))
            startSmartUserConsent()
        }
    }
    private lateinit var instructionDialog:MaterialDialog
    private lateinit var errodialog:MaterialDialog
    private lateinit var successReplenishDialog: MaterialDialog
    /**
     * Builds the shared progress dialog and the replenish success dialog once; the error dialogs
     * are built later, in dialog().
     */
    private fun setupDialog(){
        // Not cancelable, so only the authProcessing, authSuccess or authSuccessLogin observers
        // close it.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        successReplenishDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_confirm_auto_replenish, false)
            .cancelable(false)
            .build()

        // The close and OK buttons navigate the same way: 11 (OTP_AUTO_LOAD_SETTINGS) goes to
        // NavigationActivity and 12 (OTP_AUTO_LOAD_SETTINGS_ADD_FUNDS) goes to
        // AddFundMainActivity, each as the root of a cleared task; any other value only dismisses
        // the dialog.
        successReplenishDialog.closeButton.setOnClickListener {
            successReplenishDialog.dismiss()
            when(from_otp){
                11->{
                    startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                    finish()
                    finish()
                }
                12->{
                    startActivity(Intent(this, AddFundMainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                    finish()
                    finish()
                }
            }
        }
        successReplenishDialog.autoloadAgreeBtn.apply {
            // The layout is shared with the auto-replenish confirmation, so the button text and
            // description are overridden here and the agreement text is hidden.
            text = "OK"
            setOnClickListener {
                successReplenishDialog.dismiss()
                when(from_otp){
                    11->{
                        startActivity(Intent(this@LoginOtpPaymaya, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                        finish()
                        finish()
                    }
                    12->{
                        startActivity(Intent(this@LoginOtpPaymaya, AddFundMainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                        finish()
                        finish()
                    }
                }
            }
        }
        successReplenishDialog.description.text = "You have successfully setup your\nAUTO LOAD WALLET REPLENISHMENT"
        successReplenishDialog.descAgreement.visibility = View.GONE
    }
    fun subscribeUi(){
        // Only closes the progress dialog; the emitted value is not read.
        viewModel.authSuccess.observe(this, Observer {
            progressDialog.dismiss()

        })
        // Shows the spinner while a request runs and hides it on false; a null value changes
        // nothing.
        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {

                    progressDialog.dismiss()
                }
            }
        })
        // A device token means the code was accepted, and otpSuccess then starts the credential
        // login.
        viewModel.paymayaDeviceToken.observe(this, Observer {
            it?.let {
                DEVICE_TOKEN = it
                otpSuccess()
            }
        })
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                this.toast(it)
            }
        })
        // Middle step of the resend chain: stores the token through a new SessionManager and
        // requests a code for the account email.
        viewModel.paymayaAccessToken.observe(this, Observer {
            it?.let{
                SessionManager(this).setKeyPaymayaAccessToken(it)
                viewModel.sendOtpPaymaya(AccountManager.getAccount().email)
            }
        })
        viewModel.paymayaOtpID.observe(this, Observer {
            it?.let {
                OTP_ID = it
            }
        })
        // Logged before the null check, so failed and null outcomes are recorded too; isSuccess is
        // the value as text, e.g. "false" or "null". Only true leads on to authSuccess.
        viewModel.authSuccessLogin.observe(this, Observer {
            progressDialog.dismiss()
            firebaseAnalytics.logEvent("paymaya_loginotp") {
                param("otp_id", OTP_ID)
                param("isSuccess", it.toString())
            }
            it?.let {
                if (it){
                    authSuccess()
                }
            }
        })
        // Persisted through SessionManager separately from the access token stored during a
        // resend.
        viewModel.paymayaLoginToken.observe(this, Observer {
            it?.let {
                SessionManager(this).setKeyPaymayaToken(it)
            }
        })
        // NEG0019 sends a new code to the account email and NEG0018 opens the error dialog; any
        // other code is ignored.
        viewModel.paymayaErrorLoginCode.observe(this, Observer {
            it?.let {
                if (it == "NEG0019"){
                    viewModel.sendOtpPaymaya(AccountManager.getAccount().email)
                }else if (it == "NEG0018"){
                    dialog()
                }
            }
        })
        // PaymayaRegManager is initialised with this context before any save. It then receives the
        // profile ID, the registration and account status, and, for each of the five services, its
        // enabled flag as text together with its spiel.
        viewModel.loginPaymayaResponse.observe(this, Observer {
            it?.let {
                PaymayaRegManager.init(this)
                PaymayaRegManager.saveRegProfId(it.profileID.toString())
                PaymayaRegManager.saveRegStatus(it.status)
                PaymayaRegManager.saveRegActStatus(it.accountStatus.toString())
                PaymayaRegManager.saveQrStat(it.services.qr.enabled.toString())
                PaymayaRegManager.saveQrMsg(it.services.qr.spiel)
                PaymayaRegManager.saveTopUpStat(it.services.topUp.enabled.toString())
                PaymayaRegManager.saveTopUpMsg(it.services.topUp.spiel)
                PaymayaRegManager.saveShopStat(it.services.shop.enabled.toString())
                PaymayaRegManager.saveShopMsg(it.services.shop.spiel)
                PaymayaRegManager.saveBillPayStat(it.services.billPay.enabled.toString())
                PaymayaRegManager.saveBillPayMsg(it.services.billPay.spiel)
                PaymayaRegManager.saveAddMoneyStat(it.services.addMoney.enabled.toString())
                PaymayaRegManager.saveAddMoneyMsg(it.services.addMoney.spiel)
            }
        })
        // Only 504 gives feedback. 401 and 422 are matched so that they do nothing, and any other
        // code falls through silently.
        viewModel.aPIResponseCode.observe(this, Observer {
            it?.let {
                when(it){
                    401->{}
                    422->{}

                    504->{
                        this.toast("Unable to process. Please try again later.")
                    }
                }
            }
        })
    }
    /**
     * The device ID is written to SessionManager before authPaymaya is called, so it is already
     * stored when the login result comes back.
     */
    fun otpSuccess(){
        SessionManager(this).setKeyPaymayaDevicID(DEVICE_TOKEN)
        viewModel.authPaymaya(AccountManager.getAccount().email,PASS_LOGIN,DEVICE_TOKEN)
    }

    /**
     * Back goes to LoginPaymaya with the matching flag, or to the feature screen itself. Branches
     * OTP_TOP_UP and OTP_BSL do not finish, so this screen stays below the new one. A value outside
     * 1..13 does nothing.
     */
    override fun onBackPressed() {
        when(from_otp){
            OTP_DASHBOARD -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_DASHBOARD)
                finish()
            }
            OTP_QR_CODE -> {
                startActivity(Intent(this, PaymayaQRCode::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
            }
            OTP_TOP_UP -> {
                // Forwards the RAW_AMOUNT extra under the same key; a missing amount is sent as
                // the text "null".
                startActivity<LoginPaymaya>(
                    "LoginPaymaya.RAW_AMOUNT" to intent.getStringExtra("LoginPaymaya.RAW_AMOUNT").toString(),
                    "LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_TOP_UP)
            }
            OTP_ADD_MONEY -> {
                startActivity<LoginPaymaya>("LoginPaymaya.MONEY_CODE" to intent.getStringExtra("LoginPaymaya.MONEY_CODE").toString(), "LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_ADD_MONEY)
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the new LoginPaymaya is left without them underneath.
                finishAffinity()
            }
            OTP_BSL -> {
                // LOAD is converted with toString but LOAD_AMOUNT is passed as is, so a missing
                // amount stays null here while a missing load becomes "null".
                startActivity<LoginPaymaya>("LoginPaymaya.LOAD" to intent.getStringExtra("LoginPaymaya.LOAD").toString(), "LoginPaymaya.LOAD_AMOUNT" to intent.getStringExtra("LoginPaymaya.LOAD_AMOUNT"), "LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_BSL)
            }
            OTP_PAY_BILLS -> {
                startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_FORGOT_PASS -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_FORGOT_PASS)
                finish()
            }
            OTP_PERSONAL_INFO -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_PERSONAL_INFO)
                finish()
            }
            OTP_PERSONAL_INFO_EDIT -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_PERSONAL_INFO_EDIT)
                finish()
            }
            OTP_INITIAL_DASHBOARD -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_INITIAL_DASHBOARD)
                finish()
            }
            OTP_AUTO_LOAD_SETTINGS -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_AUTO_LOAD_SETTINGS)
                finish()
            }
            OTP_AUTO_LOAD_SETTINGS_ADD_FUNDS -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_AUTO_LOAD_SETTINGS_ADD_FUNDS)
                finish()
            }
            OTP_AUTO_LOAD_DASHBOARD -> {
                startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to OTP_AUTO_LOAD_DASHBOARD)
                finish()
            }
        }
    }

    /**
     * Each from_otp value (see the companion constants) picks where a successful login goes. For
     * OTP_AUTO_LOAD_SETTINGS, the replenish dialog is shown instead, and its buttons do the
     * navigation. A value outside 1..13 leaves the user on this screen.
     */
    private fun authSuccess() {
        when(from_otp){
            OTP_DASHBOARD -> {
                startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_QR_CODE -> {
                startActivity(Intent(this, PaymayaQRCode::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
            }
            OTP_TOP_UP -> {
                // Opens AddFundMainActivity on its code-generation fragment, with the amount taken
                // from RAW_AMOUNT; this screen is not finished.
                startActivity<AddFundMainActivity>(
                    AddFundMainActivity.EXTRA_FRAGMENT_TAG to AddFundMainActivity.TAG_FRAGMENT_GENERATE_CODE,
                    "AddFundMainActivity.EXTRA_AMOUNT_INPUT" to intent.getStringExtra("LoginPaymaya.RAW_AMOUNT").toString()
                )
            }
            OTP_ADD_MONEY -> {
                // Opens the code-details fragment with the MONEY_CODE extra, then finishes this
                // screen.
                startActivity<AddMoneyMainActivity>(
                    AddMoneyMainActivity.EXTRA_FRAGMENT_TAG to AddMoneyMainActivity.TAG_FRAGMENT_CODE_DETAILS,
                    "AddFundMainActivity.EXTRA_CODE_INPUT" to intent.getStringExtra("LoginPaymaya.MONEY_CODE").toString()
                )
                finish()
            }
            OTP_BSL -> {
                // Forwards the load and amount extras with FROM_LOGIN set to true; this screen
                // stays in the back stack.
                startActivity<AddLoadWalletActivity>(
                    "AddLoadWalletActivity.FROM_LOGIN_LOAD" to intent.getStringExtra("LoginPaymaya.LOAD").toString(),
                    "AddLoadWalletActivity.FROM_LOGIN_LOAD_AMOUNT" to intent.getStringExtra("LoginPaymaya.LOAD_AMOUNT"),
                    "AddLoadWalletActivity.FROM_LOGIN" to true)
            }
            OTP_PAY_BILLS -> {
                startActivity(Intent(this, BillersBaseActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_FORGOT_PASS -> {
                startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_PERSONAL_INFO -> {
                startActivity(Intent(this, PaymayaPersonalInfoActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_PERSONAL_INFO_EDIT -> {
                startActivity(Intent(this, PaymayaPersonalInfoActivityEdit::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
               finish()
                finish()
            }
            OTP_INITIAL_DASHBOARD -> {
                startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_AUTO_LOAD_SETTINGS -> {
                // Navigation is left to the dialog buttons wired in setupDialog.
                successReplenishDialog.show()
            }
            OTP_AUTO_LOAD_SETTINGS_ADD_FUNDS -> {
                startActivity(Intent(this, AddFundMainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
            OTP_AUTO_LOAD_DASHBOARD -> {
                startActivity(Intent(this, NavigationActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) })
                finish()
                finish()
            }
        }
    }

    /**
     * Values for from_otp. Callers start this screen with FLAG_OTP_LOGIN_PAYMAYA set to one of
     * them, and both onBackPressed and authSuccess branch on it.
     */
    companion object {
        const val FLAG_OTP_LOGIN_PAYMAYA = "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA"
        const val OTP_DASHBOARD = 1
        const val OTP_QR_CODE = 2
        const val OTP_TOP_UP = 3
        const val OTP_ADD_MONEY = 4
        const val OTP_BSL = 5
        const val OTP_PAY_BILLS = 6
        const val OTP_FORGOT_PASS = 7
        const val OTP_PERSONAL_INFO = 8
        const val OTP_PERSONAL_INFO_EDIT = 9
        const val OTP_INITIAL_DASHBOARD = 10
        const val OTP_AUTO_LOAD_SETTINGS = 11
        const val OTP_AUTO_LOAD_SETTINGS_ADD_FUNDS = 12
        const val OTP_AUTO_LOAD_DASHBOARD = 13
    }
    /**
     * Builds a fresh error dialog each time NEG0018 arrives. It cannot be cancelled, so btn_close
     * or the visible second title is the only way out.
     */
    private fun dialog() {
        errodialog = MaterialDialog.Builder(this@LoginOtpPaymaya)
            .customView(R.layout.dialog_paymaya_error_login_spiel, false)
            .dismissListener(DialogInterface.OnDismissListener {})
            .cancelable(false)
            .build()
        errodialog.btn_close.setOnClickListener { errodialog.dismiss() }

        // Hidden, so its registration-form listener cannot be reached; only the second title
        // offers an action.
        errodialog.label_spiel_title_1.apply {
            visibility = View.GONE
            setOnClickListener {
                errodialog.dismiss()
                startActivity<PaymayaRegistrationFormActivity>()
                finish()
            }
        }
        // Swaps the error dialog for the instruction dialog.
        errodialog.label_spiel_title_2.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                errodialog.dismiss()
                instructionDialog.show()
            }
        }
        errodialog.show()


        // Built after show() but before any click can reach the title_2 listener, which is why
        // that listener can use it. Every dismissal runs this listener and shows the error dialog
        // again, so leaving the instructions returns the user to the error message.
        instructionDialog = MaterialDialog.Builder(this@LoginOtpPaymaya)
            .customView(R.layout.dialog_paymaya_change_registration,false)
            .dismissListener(DialogInterface.OnDismissListener {
                instructionDialog.dismiss()
                errodialog.show()
            })
            .build()

        instructionDialog.btn_close.setOnClickListener {
            instructionDialog.dismiss()
            errodialog.show()
        }

    }
    /**
     * A null sender means a message from any sender is accepted.
     */
    private fun startSmartUserConsent() {
        //Starts SmsRetriever, waits for ONE matching SMS message until timeout
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a declined consent, leaves the field untouched.
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == RESULT_OK && data != null) {
                //The whole message comes back; the code is pulled out with a regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)

            }

        }
    }
    /**
     * Only the first six-digit run is used. For example, "Code 123456, ref 987654" fills in
     * 123456. With no match, the field keeps whatever the user typed.
     */
    private fun getOtpFromMessage(message: String?) {
        //Matches a 6-digit code
        val otpPattern = Pattern.compile("(|^)\\d{6}")
        val matcher = otpPattern.matcher(message)

        if (matcher.find()) {
            txtOtpPin.setText(matcher.group(0))
        }
    }
    /**
     * A new receiver is created on each start. The intent its onSuccess delivers is launched for
     * result under REQ_USER_CONSENT so the reply reaches onActivityResult. SEND_PERMISSION limits
     * the broadcasts it accepts to senders holding that permission.
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()

        smsBroadcastReceiver!!.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }

                // Failures are ignored; the user can still type the code by hand.
                override fun onFailure() {

                }

            }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    /**
     * Paired with onStart, so exactly one receiver is registered while the screen is visible.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsBroadcastReceiver)
    }

    /**
     * Holds the receiver registered in onStart so onStop can unregister it.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

}
