/*
 * Runs the login screen: the user enters a mobile number and password, and login goes through a
 * login OTP request rather than a direct credential check. init builds the view models, registers
 * LiveData observers, dialogs and click handlers, forces a "+63" prefix into the number field, and
 * checks connectivity; on mobile data it also asks the view model for a detected number. The
 * observers share one progress dialog and decide where to go next: LoginOTPWiFi after OTP errors
 * or a forced logout, or welcome, navigation or consent after authentication succeeds.
 */
package com.smart.one_ka_partner_app.auth.login

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.forgotpw.ForgotPWBaseActivity
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel
import com.smart.one_ka_partner_app.auth.register.RegisterConsentActivity
import com.smart.one_ka_partner_app.auth.welcome.WelcomeActivity
import com.smart.one_ka_partner_app.common.Constants
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.SimNumberHelper
import com.smart.one_ka_partner_app.utils.WipeData

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

class LoginActivity : AppCompatActivity() {

    val TAG = LoginActivity::class.java.simpleName

    /**
     * Read from the FROM_BACKPRESSED_OTP extra in init; when true, the MIN extra is copied into
     * the number field.
     */
    private var isBackPressOTP = false
    private var isDetected = false
    /**
     * Number delivered by mobileMIN, normalized to the 13-character "+63" form; the login click
     * compares it with the field.
     */
    private var detectedMin = ""

    /**
     * Starts false, and forLogin only requests an OTP while it is true.
     */
    private var isDetectedForLogin = false
    /**
     * Last message from the OTP view model, kept so the responseCode check in the same observer
     * can match on it.
     */
    var toastAuthMessage = ""
    private val requestPhoneStatePermission = 1
    /**
     * Passed to logInPath; set to false once mobileMIN delivers a number and to true when it
     * delivers null.
     */
    private var isFromOTP = true

    private lateinit var formValidator: FormValidator

    /**
     * Shared by every processing observer: each true value shows it and each false value dismisses
     * it.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var minDetectedDialog: MaterialDialog
    private lateinit var comingSoonDialog : MaterialDialog
    private lateinit var warningDialog : MaterialDialog
    private lateinit var registerDialog: MaterialDialog
    private lateinit var registercheckDataDialog: MaterialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init and the methods it calls use the
        // synthetic view references.
        setContentView(R.layout.activity_login)
        init()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewOTPviewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // Same owner and class as viewModel, so ViewModelProviders returns that same instance and
        // both names observe the same LiveData.
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        formValidator = FormValidator(mutableListOf(userName, password))

        // Observers tied to this lifecycle only deliver once the activity is started, after init
        // returns, so the lateinit dialogs built by setupDialogs exist before any observer uses
        // them.
        subscribeUi()
        setValues()
        setEvents()
        setupDialogs()

        setMobileNumberInput()
        checkConnection()

        // Any failure reading the extra leaves isBackPressOTP false.
        try{isBackPressOTP = intent.getBooleanExtra(FROM_BACKPRESSED_OTP, false)}catch (e:Exception){ }
        if(isBackPressOTP){
            val min = "${intent.getStringExtra(MIN)}"
            userName.setText(""+min)
        }

    }

    /**
     * Sends the current field texts to the OTP view model; the outcome arrives through its
     * processing, toastMessage, responseCode and loginResponse observers.
     */
    private fun logInPath(otp: Boolean){
            viewOTPviewModel.requestLoginOtp(userName.stringValue(), password.stringValue())
    }

    private fun setValues() {

        // Reads the installed version name and shows it with a "v" prefix, e.g. "1.4" becomes
        // "v1.4".
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }
        val versionName = pInfo!!.versionName
        version.text = "v$versionName";
    }

    private lateinit var viewModel: LoginViewModel
    private lateinit var viewOTPviewModel: OtpViewModel
    private lateinit var logoutViewModel: LoginViewModel

    //check if online or not
    var connectedtoWIFI = false
    /**
     * Set by checkConnection and again by the register dialog button; Wi-Fi is checked first and
     * wins when both networks are up.
     */
    var connectedtoMDATA = false
    /**
     * Only the mobile-data branch calls viewModel.getMinHeader(), whose results come back through
     * the mobileMIN and minHeaderURL observers. With Wi-Fi nothing more is requested, and with
     * neither network both flags go false and a toast is shown.
     */
    private fun checkConnection() {
        val connManager: ConnectivityManager
        connManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi: NetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
        var mData: NetworkInfo?
        when {
            wifi.getState() == NetworkInfo.State.CONNECTED -> connectedtoWIFI = true
            else -> {
                mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                when {
                    mData?.getState() == NetworkInfo.State.CONNECTED -> {
                        connectedtoWIFI = false
                        connectedtoMDATA = true
                        viewModel.getMinHeader()
                    }
                    else -> {
                        connectedtoWIFI = false
                        connectedtoMDATA = false
                        val toast = Toast.makeText(this, "There is something wrong with your internet connection, Please try again later.", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
        }
    }

    /**
     * Each dialog is built once here, and listeners are attached through findViewById on the
     * custom views.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .title("Logging in")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        minDetectedDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_min_search, false)
            .build()

        comingSoonDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_coming_soon, false)
            .build()
        var closeIcon = comingSoonDialog.findViewById<ImageView>(R.id.x)
        closeIcon.setOnClickListener {
            comingSoonDialog.dismiss()
        }

        warningDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_1btn, false)
            .cancelable(false)
            .build()
        // Fixed texts for the dialog the login button shows when the number is shorter than 13
        // characters.
        var warningTitle = warningDialog.findViewById<TextView>(R.id.title)
        warningTitle.text = "Invalid mobile number"
        var warningMessage = warningDialog.findViewById<TextView>(R.id.message)
        warningMessage.text = ""
        var warningButton = warningDialog.findViewById<Button>(R.id.positive)
        warningButton.text = "Try Again"
        warningDialog.findViewById<Button>(R.id.positive).setOnClickListener {
            warningDialog.dismiss()
        }

        registerDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_registration_modal, false)
            .cancelable(false)
            .build()
        // Rechecks connectivity at click time without a toast. Wi-Fi opens
        // registercheckDataDialog, mobile data opens RegisterConsentActivity, and with neither the
        // dialog just closes.
        registerDialog.findViewById<Button>(R.id.btn_okay)
            .setOnClickListener{
                val connManager: ConnectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val wifi: NetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                var mData: NetworkInfo?
                when {
                    wifi.getState() == NetworkInfo.State.CONNECTED -> connectedtoWIFI = true
                    else -> {
                        mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        when {
                            mData?.getState() == NetworkInfo.State.CONNECTED -> {
                                connectedtoWIFI = false
                                connectedtoMDATA = true
                                viewModel.getMinHeader()
                            }
                            else -> {
                                connectedtoWIFI = false
                                connectedtoMDATA = false
                            }
                        }
                    }
                }
                if (connectedtoWIFI) {
                    // Assigned further down in setupDialogs, but this runs only on a click, after
                    // setupDialogs has finished.
                    registercheckDataDialog.show()
                } else if (connectedtoMDATA) {
                    startActivity<RegisterConsentActivity>()
                }
                registerDialog.dismiss()
            }

        registercheckDataDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_registration_modal_data, false)
            .cancelable(true)
            .build()
    }

    private fun subscribeUi(){


        // This is the same LiveData as viewModel.authProcessing, so one change runs both this
        // observer and the one below.
        logoutViewModel.authProcessing.observe(this, Observer{
            when (it) {
                true -> progressDialog.show()
                false -> progressDialog.dismiss()
            }
        })

        // After the forced logout started from the loginResponse observer, local data is wiped and
        // LoginOTPWiFi opens with the entered number and password. The keys match MIN and PASS in
        // the companion object. This activity is not finished.
        logoutViewModel.authSuccessLogout.observe(this, Observer{
            if(it == true) {
                WipeData.LogOut(this)
                startActivity<LoginOTPWiFi>(
                    "LoginActivity.MIN" to userName.stringValue(),
                    "LoginActivity.PASS" to password.stringValue()
                )
            }
        })

        viewOTPviewModel.processing.observe(this, Observer{
            when (it) {
                true -> progressDialog.show()
                false -> progressDialog.dismiss()
            }
        })

        viewOTPviewModel.toastMessage.observe(this, Observer{
            it?.let {
                toastAuthMessage = it
                // These three OTP messages are never toasted; every other message is.
                when (toastAuthMessage) {
                    "Invalid OTP.",
                    "The OTP does not exist.",
                    "Expired OTP." -> {
                        System.out.println("no toast")
                    }
                    else -> {
                        val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }

                // The response code is read at the moment the message arrives. Code 400 or 404, or
                // a missing or expired OTP, opens LoginOTPWiFi. For example, code 404 with
                // "Invalid OTP." shows no toast but still navigates, while "Invalid OTP." with
                // code 401 shows no toast and stays here.
                viewOTPviewModel.responseCode.value.let { code ->
                    code?.let {
                        when {
                            code == 400 || code == 404
                                    || toastAuthMessage == "The OTP does not exist."
                                    || toastAuthMessage == "Expired OTP." -> {
                                startActivity<LoginOTPWiFi>(
                                    "LoginActivity.MIN" to userName.stringValue(),
                                    "LoginActivity.PASS" to password.stringValue()
                                )
                                progressDialog.dismiss()
                            }
                            else -> {
                                progressDialog.dismiss()
                            }
                        }
                    }
                }
            }
        })

        // A null or empty token does nothing. Any other token means another session is active: the
        // token is saved to SessionManager first, then logout is requested, and its success is
        // handled by the authSuccessLogout observer.
        viewOTPviewModel.loginResponse.observe(this, Observer{ response ->
            if(response != null) {
                if (response.token.isNullOrEmpty()) {
                    System.out.println("no token")
                } else {
                    val toast = Toast.makeText(this, "You are logged on in another session. Log out from the active session first or contact your admin.", Toast.LENGTH_SHORT)
                    toast.show()
                    SessionManager(this).token = response.token!!
                    logoutViewModel.logout()
                }
            }
        })

        viewModel.authProcessing.observe(this, Observer{
            when (it) {
                true -> progressDialog.show()
                false -> progressDialog.dismiss()
            }
        })

        viewModel.authSuccess.observe(this, Observer{
            // The dialog is dismissed for both true and false; only true moves on.
            progressDialog.dismiss()
            if (it == true) {
                authSuccess()
            }
        })

        viewModel.fromResetPass.observe(this, Observer { })

        // A non-null value calls forLogin before isFromOTP becomes false, so any OTP request made
        // there still passes true. The first two characters are dropped and the rest is normalized
        // by length, and any recognised length also locks the field.
        viewModel.mobileMIN.observe(this, Observer{
            if(it != null) {
                forLogin()
                isFromOTP = false
                detectedMin = it!!.substring(2)
                // True for any non-empty string, including whitespace.
                if(detectedMin.isNotBlank() || detectedMin.length>0) {
                    when(detectedMin.length){
                        // 10 characters, e.g. "9123456789", becomes "+639123456789".
                        10 ->{
                            detectedMin = "+63"+detectedMin
                            userName.setText(detectedMin)
                            enableUsername(false)
                        }
                        // 11 characters, e.g. "09123456789", drops the first character and becomes
                        // "+639123456789".
                        11 ->{
                            detectedMin = detectedMin.substring(1)
                            detectedMin = "+63"+detectedMin
                            userName.setText(detectedMin)
                            enableUsername(false)
                        }
                        // 12 characters, e.g. "639123456789", becomes "+639123456789".
                        12 ->{
                            detectedMin = "+"+detectedMin
                            userName.setText(detectedMin)
                            enableUsername(false)
                        }
                        else ->{
                            // Any other length leaves the field editable, and the field text is
                            // not changed.
                            enableUsername(true)
                        }
                    }
                }
            }else {
                isFromOTP = true
                forLogin()
            }
        })

        viewModel.minHeaderURL.observe(this, Observer { minURL ->
            minURL?.let {
                // Stores the base URL globally with a trailing slash, then repeats getMinHeader
                // after 1500 ms so that the second call runs after the new base is set.
                Constants.BASE_MIN_HEADER_URL = "$it/"
                Handler().postDelayed({
                    viewModel.getMinHeader()
                }, 1500)
            }
        })

        viewModel.APIResponseCode.observe(this, Observer{
            // Response code 422 or 210 requests a login OTP with whatever the fields hold now.
            when(it){
                422, 210 -> {
                    viewOTPviewModel.requestLoginOtp(userName.stringValue(), password.stringValue())
                }
            }
        })

    }

    /**
     * Reads flags from the stored logged-in user. A first-time user goes to WelcomeActivity;
     * otherwise agreed consent goes to NavigationActivity and missing consent goes to
     * RegisterConsentActivity flagged as coming from login. Every branch finishes this activity,
     * so back does not return here.
     */
    private fun authSuccess() {

        var sessionManager = SessionManager(this)
        if (sessionManager.loggedInUser.isFirstTime) {
            startActivity<WelcomeActivity>()
            finish()
        } else {
            if (sessionManager.loggedInUser.consentHasAgreed) {
                startActivity<NavigationActivity>()
                finish()
            } else {
                startActivity<RegisterConsentActivity>("RegisterConsentActivity.FROM_LOGIN" to true)
                finish()
            }

        }
    }

    private fun forLogin(){
        if (isDetectedForLogin) {
            logInPath(isFromOTP)
        }
    }

    private fun setEvents() {
        // Under 13 characters shows the warning dialog. At 13 or more, the FormValidator must pass
        // and the length must be exactly 13 before an OTP is requested. For example, 14 characters
        // with valid fields gets the "Invalid number" error on the field.
        loginBtn.setOnClickListener {
            val text = userName.text
            if (text != null) {
                if (text.length < 13){
                    warningDialog.show()
                }else {
                    if (formValidator.isFormValid()) {
                        if (correctNumberLength()) {
                            isDetected = detectedMin == userName.text.toString()
                            logInPath(isFromOTP)
                        } else {
                            userName.error = "Invalid number"
                        }
                    }
                }
            }
        }

        forgotPWBtn.setOnClickListener {
            // Opens the forgot-password flow, passing "Forgot Password" under the key
            // "SignUpFormActivity.MIN".
            startActivity<ForgotPWBaseActivity>("SignUpFormActivity.MIN" to "Forgot Password")
        }

        signUp.setOnClickListener {
            comingSoonDialog.show()
        }

        register.setOnClickListener {
            registerDialog.show()
        }

    }

    /**
     * Sets mobile number input to +63
     */
    private fun setMobileNumberInput() {
        userName.addTextChangedListener(object : TextWatcher {
            // Text shorter than 3 characters is reset to "+63" with the cursor after it. The
            // setText call fires this watcher again, but the length is then 3, so it does not
            // loop. Texts of 3 or more characters are left untouched, so the prefix characters
            // themselves are not checked.
            override fun afterTextChanged(s: Editable) {

                // add countryCode to number
                if (s.length < 3) {
                    userName.setText("+63")
                    userName.setSelection(3)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Checks whether the user inputted valid mobile number in UI
     *
     */
    private fun correctNumberLength(): Boolean {
        // 13 characters is "+63" followed by ten digits.
        return userName.length() == 13
    }

    private fun getNumber() {
        try {
            detectedMin = SimNumberHelper.getInfo(this)
            if (detectedMin.isNotBlank()) {
                when(detectedMin.length ){
                    10 ->{
                        detectedMin = "+63"+detectedMin
                        userName.setText(detectedMin)
                        enableUsername(false)
                    }
                    11 ->{
                        detectedMin = detectedMin.substring(1)
                        detectedMin = "+63"+detectedMin
                        userName.setText(detectedMin)
                        enableUsername(false)
                    }
                    12 ->{
                        detectedMin = "+"+detectedMin
                        userName.setText(detectedMin)
                        enableUsername(false)
                    }
                    else ->{
                        enableUsername(true)
                    }
                }
            }
        }catch (e:Exception){
            enableUsername(true)
        }
    }

    /**
     * Disabling also removes focusability, so a detected number can't be edited. Passing true
     * restores all three properties.
     */
    fun enableUsername(enable : Boolean){
        userName.setEnabled(enable)
        userName.setFocusableInTouchMode(enable)
        userName.setFocusable(enable)
    }

    /**
     * Keys for intent extras. MIN and PASS equal the literal keys this activity passes to
     * LoginOTPWiFi.
     */
    companion object {
        const val OTP_FORCE_LOGOUT = "LoginActivity.OTP_FORCE_LOGOUT"
        const val PASS = "LoginActivity.PASS"
        const val MIN = "LoginActivity.MIN"
        const val FROM_PASS= "LoginActivity.FROM_PASS"
        const val FROM_USERNAME= "LoginActivity.FROM_OTP"
        const val FROM_OTP= "LoginActivity.FROM_OTP"
        const val FROM_BACKPRESSED_OTP = "LoginActivity.FROM_BACKPRESSED_OTP"
    }
}
