/*
 * Fills in the retailer's SIM number (MIN) for registration, then has it validated before the next
 * registration screen opens. init builds the two view models, dialogs, click handler and
 * observers, and only then calls checkConnection, because that method shows dialogs that
 * setupDialogs creates. On mobile data, minHeaderInjection asks LoginViewModel for the number and
 * writes it, in "+63" form, into the locked field after two timed delays. On Wi-Fi or with no
 * connection, dialogs loop back into checkConnection until mobile data is found. The Next button
 * sends the field to RegisterViewModel.validateMIN, and a true isSuccess starts
 * RegisterFormActivity with the number.
 */
package com.smart.one_ka_partner_app.auth.register

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.common.Constants
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.hasPermission
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.requestPermission
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.utils.SimNumberHelper

import org.jetbrains.anko.startActivity

class RegisterRetailerActivity : ChildActivity() {

    companion object {
        /**
         * Extra key under which validMIN passes the field text to RegisterFormActivity.
         */
        const val MIN = "SignUpFormActivity.MIN"
    }

    private lateinit var viewModel: RegisterViewModel
    private lateinit var minValidationDialog: MaterialDialog
    private lateinit var noSimDialog: MaterialDialog
    private lateinit var warningDialog: MaterialDialog
    private lateinit var minHeaderViewModel: LoginViewModel

    private lateinit var registerDialog: MaterialDialog
    private lateinit var minDialog: MaterialDialog
    private lateinit var registercheckDataDialog: MaterialDialog

    /**
     * Set by checkConnection, where Wi-Fi is tested first, so a Wi-Fi connection wins even if
     * mobile data is also up.
     */
    var connectedtoWIFI = false
    var connectedtoMDATA = false
    /**
     * Lets minHeaderInjection attach its two observers only once, although checkConnection can run
     * many times through the registerDialog OK button.
     */
    private var minHeaderSubscribed = false
    /**
     * Holds the detected number, which is rewritten in place to its normalized form before it is
     * put in the field.
     */
    var mobileNo: String = ""

    /**
     * Request code that onRequestPermissionsResult matches before it reads the number.
     */
    private val requestPhoneStatePermission = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_retailer)
        init()
    }

    /**
     * The order matters: dialogs and observers must exist before checkConnection, which may show
     * registerDialog or registercheckDataDialog or start the MIN header request.
     */
    private fun init() {
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        minHeaderViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        setToolbar()
        setupDialogs()
        setEvents()
        subscribeUi()
        checkConnection()
        // The field starts disabled; the detection paths below change only its text and
        // focusability, and enableUsername(false) keeps it disabled.
        findViewById<EditText>(R.id.smartNumText).setEnabled(false)
    }

    /**
     * Picks one of three paths from the legacy NetworkInfo states: Wi-Fi shows
     * registercheckDataDialog, mobile data runs minHeaderInjection, and no connection shows a
     * toast plus registerDialog.
     */
    private fun checkConnection() {
        var manager: ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        val wifi = manager!!.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!

        if (wifi.state == NetworkInfo.State.CONNECTED) connectedtoWIFI = true
        else if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED) {
            connectedtoWIFI = false
            connectedtoMDATA = true
        } else {
            connectedtoWIFI = false
            connectedtoMDATA = false
            Toast.makeText(this,"There is something wrong with your internet connection, Please try again later.", Toast.LENGTH_SHORT).show()
            // registerDialog's OK button dismisses it and calls checkConnection again, so the user
            // retries from here.
            registerDialog.show()
        }

        when {
            // registercheckDataDialog's OK opens registerDialog, which again retries the check, so
            // only mobile data leads on to number detection.
            connectedtoWIFI -> registercheckDataDialog.show()
            connectedtoMDATA -> minHeaderInjection()
        }

    }

    /**
     * Sends a MIN header request on every call, but subscribes to the results only on the first
     * call.
     */
    private fun minHeaderInjection() {

        minHeaderViewModel.getMinHeader()
        if (minHeaderSubscribed) return
        minHeaderSubscribed = true

        minHeaderViewModel.mobileMIN.observe(this, Observer { mobileMin ->
            if (mobileMin != null) {
                // Drops the first two characters of the returned value; for example, a
                // 12-character value leaves a 10-digit number such as "9171234567".
                mobileNo = mobileMin.substring(2)
                // True for any non-empty string, since blank strings still have a length above
                // zero.
                if (!mobileNo.isBlank() || mobileNo.length > 0) {
                    // After 1100 ms the status dialog shows "MIN DETECTED". After 500 ms more it
                    // is dismissed and the number is normalized and written to the field.
                    Handler().postDelayed({
                        minDialog.findViewById<TextView>(R.id.textStatus).text = "MIN DETECTED"
                        minDialog.findViewById<ImageView>(R.id.icStatus).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.check))
                        minDialog.findViewById<ImageView>(R.id.icStatus).show()
                        minDialog.findViewById<ProgressBar>(R.id.icProgress).gone()

                        Handler().postDelayed({
                            minDialog.dismiss()
                            // Normalize the number to the "+63" international format
                            when(mobileNo.length) {
                                // 10 digits, e.g. "9171234567", becomes "+639171234567" and the
                                // field is locked against focus.
                                10 -> {
                                    mobileNo = "+63" + mobileNo
                                    findViewById<EditText>(R.id.smartNumText).isFocusable = false
                                    findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = false
                                }
                                // 11 digits, e.g. "09171234567", drops the leading character and
                                // becomes "+639171234567".
                                11 -> {
                                    mobileNo = "+63"+mobileNo.substring(1)
                                    findViewById<EditText>(R.id.smartNumText).isFocusable = false
                                    findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = false
                                }
                                // 12 digits, e.g. "639171234567", only gains "+". A 13-character
                                // value is kept as it is. Any other length disables the field but
                                // is still written as it is.
                                12 -> {
                                    mobileNo = "+" + mobileNo
                                    findViewById<EditText>(R.id.smartNumText).isFocusable = false
                                    findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = false
                                }
                                13 -> { }
                                else -> {enableUsername(false)  }
                            }
                            findViewById<EditText>(R.id.smartNumText).setText(mobileNo)
                        }, 500)
                    }, 1100)
                    // Set at once, before the delayed callbacks fill in the number.
                    findViewById<TextView>(R.id.instruct).text = "This is your SMART Retailer SIM Number"
                }
            } else {
                // A null MIN shows registerDialog, whose OK button reruns checkConnection.
                registerDialog.show()
            }
        })

        // Each non-null URL is stored globally with a trailing "/", and the header request is sent
        // again 1500 ms later, so the mobileMIN observer above receives the retried result.
        minHeaderViewModel.minHeaderURL.observe(this, Observer { baseUrl ->
            baseUrl?.let {
                Constants.BASE_MIN_HEADER_URL = baseUrl + "/"
                Handler().postDelayed({ minHeaderViewModel.getMinHeader() }, 1500)
            }
        })
    }

    /**
     * Connects RegisterViewModel output to the screen: messages become toasts, isValidating shows
     * or hides the validation dialog, and isSuccess true moves on through validMIN.
     */
    private fun subscribeUi() {
        viewModel.message.observe(this, Observer { message ->
            message?.let {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.isSuccess.observe(this, Observer { data ->
            data?.let {
                if (data) validMIN()
            }
        })

        viewModel.isValidating.observe(this, Observer { data ->
            data?.let {
                if (data) minValidationDialog.show()
                else minValidationDialog.dismiss()
            }
        })
    }

    /**
     * Validation goes through the view model; the result comes back only through the isSuccess and
     * isValidating observers in subscribeUi.
     */
    private fun setEvents() {
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            val smartNumEditText = findViewById<EditText>(R.id.smartNumText)
            if (smartNumEditText.hasValue()) {
                viewModel.validateMIN(smartNumEditText.stringValue())
            } else {
                smartNumEditText.error = "SIM Number cannot be empty"
                smartNumEditText.requestFocus()
            }
        }
    }

    private fun validMIN() {
        // Reads the field again when isSuccess fires, so the text passed on is the field text at
        // that moment.
        startActivity<RegisterFormActivity>(MIN to findViewById<EditText>(R.id.smartNumText).getText().toString())
    }

    /**
     * Non-cancelable dialog with status text, icon and progress views that the detection callbacks
     * update; getNumberIfPermitted builds a new one so each run starts from the layout's first
     * state.
     */
    private fun basicMinDialog(): MaterialDialog {
        return MaterialDialog.Builder(this)
            .customView(R.layout.dialog_min_detection, false)
            .cancelable(false)
            .dismissListener {}
            .showListener {}
            .build()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Register your Retailer SIM"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupDialogs() {
        minDialog = basicMinDialog()

        minValidationDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_min_validation, false)
            .dismissListener {}
            .showListener {}
            .build()

        // Continue only closes the dialog; Cancel leaves the screen through onBackPressed.
        noSimDialog = MaterialDialog.Builder(this)
            .title("Oops")
            .content("Problem getting MIN. Continue?")
            .positiveText("Continue")
            .negativeText("Cancel")
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
            .onNegative { _, _ -> onBackPressed() }
            .build()

        // Both buttons only dismiss the dialog; neither starts a new detection.
        warningDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_2btns, false)
            .cancelable(false)
            .build().apply {
                findViewById<TextView>(R.id.title).text =
                    "Please make sure that your retailer SIM is inserted in the phone."
                findViewById<TextView>(R.id.message).text =
                    "Click CANCEL to manually input your retailer MIN."
                findViewById<Button>(R.id.negative).text = "Cancel"
                findViewById<Button>(R.id.positive).text = "Try Again"
                findViewById<Button>(R.id.negative).setOnClickListener { dismiss() }
                findViewById<Button>(R.id.positive).setOnClickListener {
                    dismiss()
                }
            }

        registercheckDataDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_registration_modal_data, false)
            .cancelable(true)
            .build()

        registerDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_registration_modal, false)
            .cancelable(false)
            .build()

        // Shows registerDialog before dismissing itself, which leads the user into the retry loop.
        registercheckDataDialog.apply {
            findViewById<Button>(R.id.btn_okay).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_okay).setOnClickListener {
                registerDialog.show()
                dismiss()
            }
        }

        registerDialog.apply {

            // Dismisses first, then checks again; a still-missing connection shows this same
            // dialog again.
            findViewById<Button>(R.id.btn_okay).setOnClickListener {
                dismiss()
                checkConnection()
            }
        }
    }

    /**
     * Shows a new detection dialog, then reads the number at once if READ_PHONE_STATE is already
     * granted. Otherwise it asks for the permission, and onRequestPermissionsResult reads the
     * number after a grant.
     */
    private fun getNumberIfPermitted() {
        minDialog = basicMinDialog()
        minDialog.show()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE))
                getNumber()
            else
                requestPermission(Manifest.permission.READ_PHONE_STATE, requestPhoneStatePermission)
        }
    }

    /**
     * If SimNumberHelper throws, warningDialog is shown and mobileNo keeps its earlier value,
     * which is empty unless a previous detection set it; that decides the branch below.
     */
    private fun getNumber() {
        try {
            mobileNo = SimNumberHelper.getInfo(this)
        } catch (e: Exception) {
            warningDialog.show()
        }
        if (!mobileNo.isBlank()) {
            Handler().postDelayed({
                minDialog.findViewById<TextView>(R.id.textStatus).text = "MIN DETECTED"

                val drawable = ContextCompat.getDrawable(this, R.drawable.check)

                minDialog.findViewById<ImageView>(R.id.icStatus).setImageDrawable(drawable)

                val icStatus = minDialog.findViewById<ImageView>(R.id.icStatus)

                icStatus.show()

                val progress = minDialog.findViewById<ProgressBar>(R.id.icProgress)

                progress.gone()

                Handler().postDelayed({

                    minDialog.dismiss()
                    // Same normalization as in minHeaderInjection, but other lengths stay as they
                    // are and the field is locked in every case.
                    when(mobileNo.length) {
                        10 -> { mobileNo = "+63" + mobileNo }
                        11 -> { mobileNo =  "+63"+mobileNo.substring(1)}
                        12 -> { mobileNo = "+" + mobileNo}
                    }
                    findViewById<EditText>(R.id.smartNumText).setText(mobileNo)
                    findViewById<EditText>(R.id.smartNumText).isFocusable = false
                    findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = false

                }, 500)
            }, 1100)

            findViewById<TextView>(R.id.instruct).text = "This is your SMART Retailer SIM Number"

        } else {
            // With no number, it shows "NOT DETECTED" after the same 1100 ms and 500 ms delays and
            // makes the field focusable for manual entry.
            Handler().postDelayed({
                minDialog.findViewById<TextView>(R.id.textStatus).text = "NOT DETECTED"

                val progress = minDialog.findViewById<ProgressBar>(R.id.icProgress)

                progress.gone()

                Handler().postDelayed({

                    minDialog.dismiss()
                    findViewById<EditText>(R.id.smartNumText).isFocusable = true
                    findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = true

                }, 500)
            }, 1100)
        }

        // A new watcher is added on each getNumber call; only afterTextChanged acts, and only when
        // the text is under four characters.
        findViewById<EditText>(R.id.smartNumText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable) {
                if (s.length<4){
                    findViewById<EditText>(R.id.smartNumText).setSelection(4)
                }
            }
        })
    }

    /**
     * Reads the number only for this request code and a first result of granted; a denial leaves
     * things as they are.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestPhoneStatePermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getNumber()
        }
    }
    /**
     * Changes the enabled state and both focus flags together, so the field can't take focus while
     * it is disabled.
     */
    fun enableUsername(enable: Boolean) {
        findViewById<EditText>(R.id.smartNumText).setEnabled(enable)
        findViewById<EditText>(R.id.smartNumText).isFocusableInTouchMode = enable
        findViewById<EditText>(R.id.smartNumText).isFocusable = enable
    }

}
