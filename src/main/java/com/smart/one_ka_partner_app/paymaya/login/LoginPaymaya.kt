/*
 * Runs the PayMaya wallet login screen: it shows the account's mobile number, takes a password,
 * drives PaymayaViewModel through token fetch, authentication and, when needed, OTP, then routes
 * to a screen chosen by the Int extra FLAG_LOGIN_PAYMAYA. A login tap either fetches an access
 * token, whose observer then starts a first-time auth, or calls authPaymaya with the stored device
 * ID. The view model's LiveData outputs drive the progress dialogs, toasts, the OTP hand-off and
 * success routing. The routing code `from` picks the destination in authSuccess, loginOTP and
 * backPresssedRedirection. For some codes, extras such as RAW_AMOUNT, MONEY_CODE, LOAD and
 * LOAD_AMOUNT are forwarded to the next screen.
 */
package com.smart.one_ka_partner_app.paymaya.login

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.requireNotNulls
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaQRCode
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.moneyTopUp.AddMoneyMainActivity
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaEmailVerForgotActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaInitialRegistrationActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaPersonalInfoActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaPersonalInfoActivityEdit
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaRegistrationFormActivity
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel
import com.smart.one_ka_partner_app.utils.FormValidator

import kotlinx.android.synthetic.main.activity_login_paymaya.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Keeps its per-screen state in fields: `from` fixes the route for the activity's lifetime, the
 * lateinit view models and dialogs are set during onCreate, and the string fields start empty and
 * are filled by observers or the login click.
 */
class LoginPaymaya : AppCompatActivity() {

    /**
     * Intent extra keys, each prefixed with the class name so they stay distinct from other
     * activities' keys, plus the routing codes 1 to 13 that callers put under FLAG_LOGIN_PAYMAYA.
     */
    companion object {
        const val FLAG_LOGIN_PAYMAYA = "LoginPaymaya.FLAG_LOGIN_PAYMAYA"
        const val MONEY_CODE = "LoginPaymaya.MONEY_CODE"
        const val LOAD = "LoginPaymaya.LOAD"
        const val LOAD_AMOUNT = "LoginPaymaya.LOAD_AMOUNT"
        const val RAW_AMOUNT = "LoginPaymaya.RAW_AMOUNT"
        const val OTP_ID = "LoginPaymaya.OTP_ID"
        const val PASS_LOGIN = "LoginPaymaya.PASS_LOGIN"
        const val DEVICE_TOKEN = "LoginPaymaya.DEVICE_TOKEN"
        const val FROM_PAYBILLS = "LoginPaymaya.FROM_PAYBILLS"
        const val FROM_OTP = "LoginPaymaya.FROM_OTP"

        /**
         * Each code selects one branch in authSuccess, loginOTP and backPresssedRedirection; a
         * value outside 1 to 13 matches no branch, so those methods then do nothing.
         */
        const val LOGIN_DASHBOARD = 1
        const val LOGIN_QR_CODE = 2
        const val LOGIN_TOP_UP = 3
        const val LOGIN_ADD_MONEY = 4
        const val LOGIN_BSL = 5
        const val LOGIN_PAYBILLS = 6
        const val LOGIN_FORGOT_PASS = 7
        const val PERSONAL_INFO = 8
        const val PERSONAL_INFO_EDIT = 9
        const val INITIAL_LOGIN = 10
        const val LOGIN_AUTO_LOAD_REPLENISH_SETTINGS = 11
        const val LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS = 12
        const val LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD = 13

        /**
         * Companion vars are shared by every instance of the activity in the process, not kept per
         * screen.
         */
        var PAYMAYA_WALLET_BALANCE = ""
        var IS_WALLET_BALANCE = "LoginPaymaya.IS_WALLET_BALANCE"
    }

    // Required Int extra; a missing or non-Int value fails with the key as message
    private val from: Int by lazy { requireNotNull(intent?.extras?.get(FLAG_LOGIN_PAYMAYA) as? Int) { FLAG_LOGIN_PAYMAYA } }
    private lateinit var viewModel : PaymayaViewModel
    private lateinit var viewModelFirstLogin: PaymayaViewModel
    private lateinit var addLoadWalletViewModel : AddLoadWalletViewModel
    private lateinit var thresholdViewModel: ThresholdViewModel
    private lateinit var formValidator: FormValidator
    private lateinit var progressDialog:MaterialDialog
    private lateinit var tokenProgressDialog:MaterialDialog
    private lateinit var errodialog:MaterialDialog
    private lateinit var instructionDialog:MaterialDialog
    private lateinit var warningTopUpReplenishDialog: MaterialDialog
    private lateinit var successReplenishDialog: MaterialDialog

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * PAYMAYA_DEVICE_ID starts empty and is assigned only inside the login click's else branch;
     * its emptiness decides whether a tap fetches a token first.
     */
    private var PAYMAYA_ACCESS_TOKEN = ""
    private var PAYMAYA_DEVICE_ID = ""
    /**
     * These three fields are read and written only by autoLoadBSLFromDashboard.
     */
    private var paymayaRawBalance = ""
    private var selectedProductAmount = ""
    private var selectedAmountProductID = ""

    /**
     * Order matters: init assigns the lateinit view models and validator that subscribeUI and
     * setEvents use. setupDialogs can run last because LiveData delivers to observers only once
     * the activity reaches STARTED, which is after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_paymaya)
        init()
        setToolbar()
        subscribeUI()
        setEvents()
        setupDialogs()
    }

    fun init(){
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        // ViewModelProviders returns the same instance for the same owner and class, so viewModel
        // and viewModelFirstLogin are one PaymayaViewModel and share all its LiveData.
        viewModelFirstLogin = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        addLoadWalletViewModel = ViewModelProviders.of(this).get(AddLoadWalletViewModel::class.java)
        thresholdViewModel = ViewModelProviders.of(this).get(ThresholdViewModel::class.java)
        formValidator = FormValidator(
            mutableListOf(
                edtPassword
            )
        )
        // Reading `from` here forces the lazy lookup, so a missing or non-Int extra fails during
        // onCreate rather than on a later click or back press.
        requireNotNulls(this, from)

        AccountManager.init(this)
        val account = AccountManager.getAccount()
        val accountNum = account.email
        // Shows the account's email field with every "+63" replaced by "0", e.g. "+639170000000"
        // becomes "09170000000". The text is set before the watcher below is attached, so this
        // assignment does not trigger it.
        lblMIN.text = accountNum.replace("+63","0")

        // The watcher is attached to lblMIN but formats detailNumberFormater: just before lblMIN
        // changes, a 4- or 8-character value not ending in "-" or a space gets a space inserted
        // before its last character.
        lblMIN.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val mobile = detailNumberFormater.text.toString()
                val cnt = detailNumberFormater.getText().length

                if (!mobile.endsWith("-") && !mobile.endsWith(" ")) {
                    // Example: "0917" (length 4, no "(") becomes "091 7" and the cursor moves to
                    // the end; at length 8 the check is for ")" instead of "(".
                    if (cnt == 4) {

                      if (!mobile.contains("(")){
                          detailNumberFormater.setText( StringBuilder(mobile).insert(mobile.length - 1, " ").toString())
                          detailNumberFormater.setSelection(detailNumberFormater.getText().length);
                      }



                    } else if (cnt == 8) {

                        if (!mobile.contains(")")){
                            detailNumberFormater.setText( StringBuilder(mobile).insert(mobile.length - 1, " ").toString())
                            detailNumberFormater.setSelection(detailNumberFormater.getText().length);
                        }

                    }

                }

            }

        })

        firebaseAnalytics = Firebase.analytics

        // Routes 11 to 13 reveal the auto-load section and ask the threshold view model for the
        // current auto-replenish setting.
        if (from == LOGIN_AUTO_LOAD_REPLENISH_SETTINGS || from == LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS || from == LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD) {
            llAutoLoadReplenish.visibility = View.VISIBLE
            thresholdViewModel.getAutoReplenish()
        }

    }

    /**
     * Sets the title, sends toolbar back through the same routing as the system back key, and
     * sends Cancel to a fresh NavigationActivity task.
     */
    private fun setToolbar() {
        toolbarTitle.text = "Login"

        toolbarBack.setOnClickListener {
            backPresssedRedirection()
        }

        toolbarCancel.setOnClickListener {
            // Only the auto-load dashboard route sets the dashboard PayMaya redirect flag before
            // going home, matching backPresssedRedirection.
            if (from == LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD) {
                SessionManager(this).setDashboardRedirectPaymaya(true)
            }

            // newTask().clearTask() replaces the whole back stack, so no earlier screen remains
            // under NavigationActivity.
            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))

        // statusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use custom statusBar Color
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    /**
     * Wires the show/hide password toggle, the login button and the forgot-password link.
     */
    private fun setEvents() {

        //showPassword
        tvShowPass.setOnClickListener {

            // The two links swap visibility so only the applicable action is offered, and the
            // inputType change switches how edtPassword renders its text.
            tvShowPass.visibility = View.GONE
            tvHide.visibility = View.VISIBLE

            edtPassword.inputType = 0x00000090

        }

        //hidePassword
        tvHide.setOnClickListener {

            tvShowPass.visibility = View.VISIBLE
            tvHide.visibility = View.GONE

            edtPassword.inputType = 0x00000081

        }

        //loginBTN
        BtnSubmitLogin.setOnClickListener {

           // Both conditions hold exactly when the field is empty. In that case the tap only
           // requests an access token, and the paymayaAccessToken observer starts the first-time
           // login with the password typed at that time.
           if(PAYMAYA_DEVICE_ID.length<=0 && PAYMAYA_DEVICE_ID.isBlank()){
               viewModel.paymayaAccessToken()
           }
        else{

            // The 8-character check runs only when FormValidator passes. For example, a
            // 5-character password sets the error, focuses the field and returns before any
            // network call.
            if (formValidator.isFormValid()){

                if (edtPassword.length() < 8 && edtPassword.hasValue()) {

                    edtPassword.error = "Password must be minimum of 8 characters"
                    edtPassword.requestFocus()

                    return@setOnClickListener
                }
            }



            // The device ID is re-read from SessionManager on each tap, then authPaymaya is called
            // with the account email and the entered password.
            PAYMAYA_DEVICE_ID = SessionManager(this).getKeyPaymayaDeviceID()
            viewModel.authPaymaya(AccountManager.getAccount().email, edtPassword.stringValue(), PAYMAYA_DEVICE_ID)

        }        }

        //forgotPassword
        TvForgotPassword.setOnClickListener {

            // Opens the forgot-password flow on top of this screen without finishing it.
            startActivity<PaymayaEmailVerForgotActivity>()
        }





    }

    /**
     * Builds the dialogs that the observers and authSuccess show later. Each one is
     * non-cancelable, so only its own buttons or code can dismiss it.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .title("Logging in")
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()
        tokenProgressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()

        // Shown only by authSuccess for LOGIN_AUTO_LOAD_REPLENISH_SETTINGS; its close icon and
        // agree button run the same routing.
        successReplenishDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_confirm_auto_replenish,false)
                .cancelable(false)
                .build()

        successReplenishDialog.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            successReplenishDialog.dismiss()
            // For a code other than the two below, the dialog just closes and the activity stays
            // open.
            when (from) {
                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS -> {
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                }

                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS -> {
                    startActivity(intentFor<AddFundMainActivity>().newTask().clearTask())
                    finish()
                }
            }
        }

        successReplenishDialog.findViewById<Button>(R.id.autoloadAgreeBtn).setOnClickListener {
            successReplenishDialog.dismiss()
            when (from) {
                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS -> {
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                }

                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS -> {
                    startActivity(intentFor<AddFundMainActivity>().newTask().clearTask())
                    finish()
                }
            }
        }

        // The replenish layout is reused as a success notice: the button reads OK and the
        // agreement text is hidden.
        successReplenishDialog.findViewById<Button>(R.id.autoloadAgreeBtn).text = "OK"
        successReplenishDialog.findViewById<TextView>(R.id.description).text = "You have successfully setup your\nAUTO LOAD WALLET REPLENISHMENT"
        successReplenishDialog.findViewById<TextView>(R.id.descAgreement).visibility = View.GONE

        // Warning dialog shown by autoLoadBSLFromDashboard when the balance is not above the load
        // amount. Close and Later return home, proceed opens AddFundMainActivity, and each of them
        // clears the task.
        warningTopUpReplenishDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_warning_auto_replenish,false)
                .cancelable(false)
                .build()

        warningTopUpReplenishDialog.findViewById<ImageView>(R.id.closeButtonWarningTopUp).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
        }

        warningTopUpReplenishDialog.findViewById<Button>(R.id.proceedBtnAddFund).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<AddFundMainActivity>().newTask().clearTask())
            finish()
        }

        warningTopUpReplenishDialog.findViewById<TextView>(R.id.tvLater).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
        }
    }

    /**
     * Connects view model outputs to the UI. Because viewModel and viewModelFirstLogin are one
     * instance, the first-time and regular streams below observe the same object.
     */
    private fun subscribeUI() {
        // tokenProgressDialog covers the token fetch and progressDialog covers the auth call, each
        // driven by its own processing flag.
        viewModel.authTokenProcessing.observe(this, Observer {
            it?.let {
                if (it)tokenProgressDialog.show() else tokenProgressDialog.dismiss()
            }
        })
        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it)progressDialog.show() else progressDialog.dismiss()
            }
        })
        // The first-time and regular error-code observers react the same way: "NEG0019" requests
        // an OTP for the account, whose id later arrives through paymayaOtpID, and "NEG0009" opens
        // the error dialog. Other codes are ignored.
        viewModelFirstLogin.paymayaErrorLoginCodeFirstTime.observe(this, Observer {
            it?.let {
                when(it){
                    "NEG0019" -> {
                        viewModel.sendOtpPaymaya(AccountManager.getAccount().email)
                    }

                    "NEG0009" -> {
                        dialog()
                    }
                }
            }
        })
        viewModel.paymayaErrorLoginCode.observe(this, Observer {
            it?.let {
                when(it){
                    "NEG0019" -> {
                        //sendOTP
                        viewModel.sendOtpPaymaya(AccountManager.getAccount().email)


                    }

                    "NEG0009" -> {
                        dialog()
                    }
                }
            }
        })
        // Messages about unauthorized access or an invalid device token are only printed to
        // standard output. The two credential messages become a generic "Invalid credentials"
        // toast, and anything else is toasted as is.
        viewModelFirstLogin.toastMessageFirstTime.observe(this, Observer {
            it?.let {
                when(it){
                    "Unauthorized access" -> {
                        println("Unauthorized access")
                    }

                    "Unauthorized access." -> {
                        println("Unauthorized access.")
                    }

                    "Incorrect/invalid request" -> {
                        toast("Invalid credentials")
                    }
                    "Invalid device token." -> {
                        println("token")
                    }

                    "Invalid device token" -> {
                        println("token")
                    }

                    "Invalid login credentials." -> {
                        toast("Invalid credentials")
                    }
                    else -> {
                        toast(it)
                    }
                }

            }
        })

        // Same filtering as the first-time stream, except that credential messages are not
        // rewritten and reach the toast verbatim.
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                when(it){
                    "Unauthorized access" -> {
                        println("Unauthorized access")
                    }

                    "Unauthorized access." -> {
                        println("Unauthorized access.")
                    }

                    "Invalid device token." -> {
                        println("token")
                    }

                    "Invalid device token" -> {
                        println("token")
                    }
                    else -> {
                        toast(it)
                    }
                }

            }
        })


        // Only 504 gives the user feedback; 401, 422 and every other code are ignored here.
        viewModel.aPIResponseCode.observe(this, Observer {
            it?.let {
                when (it) {
                    401 -> {
                    }

                    422 -> {
                    }

                    504 -> {
                        toast("Unable to process. Please try again later.")

                    }

                }
            }
        })

        // Dismisses the login progress and logs the attempt even on failure. isSuccess is the
        // Boolean as text ("null" when the value is null), and routing happens only on true.
        viewModel.authSuccessLogin.observe(this, Observer {
            progressDialog.dismiss()
            firebaseAnalytics.logEvent("paymaya_login") {
                param("mobile_number", lblMIN.text.toString())
                param("isSuccess", it.toString())
            }
            if (it != null && it) authSuccess()


        })



        // Persists the login token in SessionManager, where autoLoadBSLFromDashboard reads it
        // back.
        viewModel.paymayaLoginToken.observe(this, Observer {
            it?.let{

                SessionManager(this).setKeyPaymayaToken(it)
            }
        })

        // Second step of the token path started by the login click: it stores the access token,
        // then authenticates through the first-time call with a fixed device-token argument and
        // whatever password is in the field at that moment.
        viewModel.paymayaAccessToken.observe(this, Observer {
            it?.let{
                PAYMAYA_ACCESS_TOKEN = it

                SessionManager(this).setKeyPaymayaAccessToken(PAYMAYA_ACCESS_TOKEN)
                viewModelFirstLogin.authPaymayaFirstTime(AccountManager.getAccount().email, edtPassword.stringValue(), "YOUR_PAYMAYA_DEVICE_TOKEN")

            }
        })

        // An OTP id produced by sendOtpPaymaya hands the login over to LoginOtpPaymaya.
        viewModel.paymayaOtpID.observe(this, Observer {
            it?.let {
                loginOTP(it)
            }
        })
        // Copies the login profile into PaymayaRegManager, which is initialised first. Each
        // service's enabled flag is saved as text next to its message.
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
    }

    /**
     * Builds a fresh error dialog on each call and shows it, then builds instructionDialog. The
     * second label's click can only run after this method returns, so instructionDialog is
     * assigned by then.
     */
    private fun dialog() {
        errodialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_paymaya_error_login_spiel,false)
            .dismissListener( DialogInterface.OnDismissListener {
            })
            .cancelable(false)
            .build()


        errodialog.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            errodialog.dismiss()
        }

        // The first label leaves for the registration form and finishes this screen.
        errodialog.findViewById<TextView>(R.id.label_spiel_title_1).setOnClickListener {
            errodialog.dismiss()
            startActivity<PaymayaRegistrationFormActivity>()
            finish()
        }

        errodialog.findViewById<TextView>(R.id.label_spiel_title_2).setOnClickListener {
            errodialog.dismiss()
            instructionDialog.show()
        }
        errodialog.show()







        // Any dismissal of the instruction dialog, including by its close icon, shows the error
        // dialog again, so the user goes back to the same choices.
        instructionDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_paymaya_change_registration,false)
            .dismissListener( DialogInterface.OnDismissListener {
                instructionDialog.dismiss()
                errodialog.show()


            })
            .build()

        instructionDialog.findViewById<ImageView>(R.id.btn_close).setOnClickListener{
                instructionDialog.dismiss()
                errodialog.show()

        }
    }

    /**
     * The back key and toolbar back share one routing table.
     */
    override fun onBackPressed() {
        backPresssedRedirection()
    }

    /**
     * Most codes replace the task with another screen and finish. LOGIN_TOP_UP and LOGIN_ADD_MONEY
     * start their activity without finishing, so this login screen stays underneath.
     */
    private fun backPresssedRedirection() {
        when (from) {
            LOGIN_DASHBOARD -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_QR_CODE -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_TOP_UP -> {
                startActivity<AddFundMainActivity>(AddFundMainActivity.EXTRA_FRAGMENT_TAG to AddFundMainActivity.TAG_FRAGMENT_AMOUNT_INPUT)
            }

            LOGIN_ADD_MONEY -> {
                startActivity<AddMoneyMainActivity>(AddMoneyMainActivity.EXTRA_FRAGMENT_TAG to AddMoneyMainActivity.TAG_FRAGMENT_CODE_INPUT)

            }

            LOGIN_BSL -> {
                startActivity(intentFor<AddLoadWalletActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_PAYBILLS -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_FORGOT_PASS -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            PERSONAL_INFO -> {
                startActivity(intentFor<PaymayaPersonalInfoActivity>().newTask().clearTask())
                finish()
                finish()
            }

            PERSONAL_INFO_EDIT -> {
                startActivity(intentFor<PaymayaPersonalInfoActivityEdit>().newTask().clearTask())
                finish()
                finish()
            }

            INITIAL_LOGIN -> {
                startActivity(intentFor<PaymayaInitialRegistrationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_AUTO_LOAD_REPLENISH_SETTINGS -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS -> {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }

            // Sets the dashboard redirect flag before going home, as the Cancel button does.
            LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD -> {
                SessionManager(this).setDashboardRedirectPaymaya(true)
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            }
        }
    }

    /**
     * Routes by `from` after a successful login. Top-up, add-money and BSL forward their intent
     * extras and keep this activity on the stack, the auto-replenish settings route only shows the
     * success dialog, and the other routes clear the task.
     */
    private fun authSuccess() {
            when(from) {
                LOGIN_DASHBOARD ->{
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
                LOGIN_QR_CODE ->{
                    startActivity(intentFor<PaymayaQRCode>().newTask().clearTask())
                    finish()
                    finish()
                }
                LOGIN_TOP_UP ->{
                    // getStringExtra yields null for a missing extra, and toString turns that into
                    // the text "null", which is then forwarded.
                    val bundle = intent.getStringExtra(RAW_AMOUNT)
                    startActivity<AddFundMainActivity>(AddFundMainActivity.EXTRA_FRAGMENT_TAG to AddFundMainActivity.TAG_FRAGMENT_GENERATE_CODE, "AddFundMainActivity.EXTRA_AMOUNT_INPUT" to bundle.toString())
                }
                LOGIN_ADD_MONEY ->{
                    val moneycode = intent.getStringExtra(MONEY_CODE)
                    startActivity<AddMoneyMainActivity>(AddMoneyMainActivity.EXTRA_FRAGMENT_TAG to AddMoneyMainActivity.TAG_FRAGMENT_CODE_DETAILS, "AddFundMainActivity.EXTRA_CODE_INPUT" to moneycode.toString())
                }
                LOGIN_BSL ->{
                    val bundle = intent.getStringExtra(LOAD)
                    val loadAmount = intent.getStringExtra(LOAD_AMOUNT)
                    startActivity<AddLoadWalletActivity>("AddLoadWalletActivity.FROM_LOGIN_LOAD" to bundle.toString(), "AddLoadWalletActivity.FROM_LOGIN_LOAD_AMOUNT" to loadAmount.toString(), "AddLoadWalletActivity.FROM_LOGIN" to true)
                }
                LOGIN_PAYBILLS ->{
                    startActivity(intentFor<BillersBaseActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
                LOGIN_FORGOT_PASS ->{
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
                PERSONAL_INFO ->{
                    startActivity(intentFor<PaymayaPersonalInfoActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
                PERSONAL_INFO_EDIT -> {
                    startActivity(intentFor<PaymayaPersonalInfoActivityEdit>().newTask().clearTask())
                    finish()
                    finish()
                }
                // After an initial login the user goes home, whereas back from this route returns
                // to PaymayaInitialRegistrationActivity.
                INITIAL_LOGIN -> {
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS -> {
                    successReplenishDialog.show()
                }

                // The add-funds settings route goes straight to AddFundMainActivity and skips the
                // success dialog.
                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS -> {
                    startActivity(intentFor<AddFundMainActivity>().newTask().clearTask())
                    finish()
                    finish()
                }

                LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD -> {
                    startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
            }

    }

    /**
     * Starts LoginOtpPaymaya with the OTP id, the typed password and the same routing code, so the
     * OTP screen can complete the route. Top-up, add-money and BSL also forward their own extras,
     * with a missing one sent as the text "null".
     */
    private fun loginOTP(id:String) {

        when(from){
                LOGIN_DASHBOARD ->{
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_DASHBOARD))
                    finish()
                }
                LOGIN_QR_CODE ->{
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_QR_CODE))
                    finish()
                }
                LOGIN_TOP_UP ->{
                    val bundle = intent.getStringExtra(RAW_AMOUNT)
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf("LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_TOP_UP, OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), RAW_AMOUNT to bundle.toString()))
                    finish()
                }
                LOGIN_ADD_MONEY ->{
                    val moneycode = intent.getStringExtra(MONEY_CODE)
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf("LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_ADD_MONEY, OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), MONEY_CODE to moneycode.toString()))
                    // Only this branch uses finishAffinity, which closes this activity and those
                    // below it in the same task.
                    finishAffinity()
                }
                LOGIN_BSL ->{
                    val bundle = intent.getStringExtra(LOAD)
                    val loadAmount = intent.getStringExtra(LOAD_AMOUNT)
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf("LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_BSL, OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), LOAD to bundle.toString(), LOAD_AMOUNT to loadAmount.toString()))
                    finish()
                }
                LOGIN_PAYBILLS ->{
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_PAYBILLS))
                    finish()
                }
                LOGIN_FORGOT_PASS ->{
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_FORGOT_PASS))
                    finish()
                }
                PERSONAL_INFO ->{
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to PERSONAL_INFO))
                    finish()
                }
                PERSONAL_INFO_EDIT -> {
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to PERSONAL_INFO_EDIT))
                    finish()
                }
                INITIAL_LOGIN -> {
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to INITIAL_LOGIN))
                    finish()
                }
                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS -> {
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_AUTO_LOAD_REPLENISH_SETTINGS))
                    finish()
                }

                LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS -> {
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS))
                    finish()
                }

                LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD -> {
                    AnkoInternals.internalStartActivity(this, LoginOtpPaymaya::class.java, arrayOf(OTP_ID to id, PASS_LOGIN to edtPassword.stringValue(), "LoginOtpPaymaya.FLAG_OTP_LOGIN_PAYMAYA" to LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD))
                    finish()
                }
            }
    }

    /**
     * Requests the wallet balance and registers an observer that stores it in paymayaRawBalance
     * and logs a success event. It then compares the requested load amount with paymayaRawBalance.
     */
    private fun autoLoadBSLFromDashboard() {
        val paymayaLoginToken = SessionManager(this).getKeyPaymayaToken()

        viewModel.getPaymayaWalletBalance(paymayaLoginToken)
        viewModel.paymayaWalletBalance.observe(this, Observer {
            if (it != null) {
                paymayaRawBalance = it
                firebaseAnalytics.logEvent("getPaymayaBalance"){
                    param("isSuccess", "true")
                }

            }
        })

        // LOAD_AMOUNT and LOAD carry the amount and product id; a missing extra becomes the text
        // "null".
        selectedProductAmount = intent.getStringExtra(LOAD_AMOUNT).toString()
        selectedAmountProductID = intent.getStringExtra(LOAD).toString()

        // Both strings are parsed as doubles, and the load is sent only when the amount is
        // strictly below the balance. For example, 100 against 150 sends the load, while 150
        // against 150 shows the top-up warning.
        if (selectedProductAmount.toDouble() < paymayaRawBalance.toDouble()){
            addLoadWalletViewModel.addLoad(paymayaLoginToken, AccountManager.getAccount().email, selectedAmountProductID)
        } else {
            warningTopUpReplenishDialog.show()
        }
    }
}
