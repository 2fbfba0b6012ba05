/*
 * Shows a bill payment summary and leads the user through the steps before PIN confirmation.
 * onCreate reads a payment summary, a string map of request fields and a wallet label from intent
 * extras, then fills the labels, wires Next, observes the view model and builds the dialogs. Next
 * opens a disclaimer, whose OK opens a customer phone dialog; Proceed with a non-empty number
 * checks the stored PayMaya token and either opens the PayMaya login or asks the view model for
 * the wallet balance. The view model's login flag then picks the login screen or PinAuthActivity,
 * which receives the map with phone and token added.
 */
package com.smart.one_ka_partner_app.payment

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.loadUrl
import com.smart.one_ka_partner_app.models.PaymentSummary
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager

import java.text.DecimalFormat

import org.jetbrains.anko.startActivity

import splitties.bundle.BundleSpec
import splitties.bundle.bundle
import splitties.bundle.read

/**
 * Most fields are lateinit and assigned during onCreate, so no method here may run before onCreate
 * has finished its extras block.
 */
class PaymentSummaryActivity : ChildActivity() {
    private lateinit var paymentDetails: PaymentSummary
    /**
     * Request fields passed on to PinAuthActivity; subscribeUi adds transaction_type,
     * customer_phone and paymaya_token before forwarding it.
     */
    private lateinit var summaryFormedData: HashMap<String,String>
    private lateinit var firebaseAnalytics : FirebaseAnalytics
    private lateinit var progressDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var customerPhoneDialog: MaterialDialog
    private lateinit var bcDisclaimerDialog: MaterialDialog
    val TAG = PaymentSummaryActivity::class.java.simpleName
    private lateinit var payMayaViewModel: PaymayaViewModel
    private  lateinit var profile: Profile
    /**
     * Holds the token read by the last hasActivePaymayaAccount call; stays empty until Proceed has
     * been used.
     */
    private var userToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_summary)
        payMayaViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)

        setToolBar()
        firebaseAnalytics = Firebase.analytics
        // ExtraSpec properties are bound to the intent only inside this block, so every step that
        // reads them runs here. subscribeUi registers before setupDialog builds
        // customerPhoneDialog; this works because LiveData delivers values only once the activity
        // is started, after onCreate returns.
        ExtraSpec.read(intent) {
            paymentDetails = ExtraSpec.paymentSummary
            summaryFormedData = ExtraSpec.data

            findViewById<TextView>(R.id.toolbarWallet).text = ExtraSpec.wallet
            initiliazeUi()
            attachActions()
            subscribeUi()
            setupDialog()
            setupProfileInfo()
        }
    }

    fun setToolBar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbarTitle).text = "Pay Bills"
        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    fun initiliazeUi() {
        // Groups thousands and always prints two decimals but forces no integer digit: 1234.5
        // gives "1,234.50" and 0.5 gives ".50".
        val decimalFormat = DecimalFormat("#,###,###.00")
        findViewById<ImageView>(R.id.imgBillerSummaryIcon).loadUrl(paymentDetails.logo)
        findViewById<TextView>(R.id.lblBillerSummaryName).text = paymentDetails.billerName
        findViewById<TextView>(R.id.lblBillerSummaryAmount).text =
            "₱ ${decimalFormat.format(paymentDetails.amount.toDouble())}"
        findViewById<TextView>(R.id.lblBillerAccountNumber).text = paymentDetails.accountNumber
        findViewById<TextView>(R.id.lblBillerOtherFees).text =
            "₱ ${decimalFormat.format(paymentDetails.otherFees?.toDouble())}"
        findViewById<TextView>(R.id.lblBillerAmountToBepaid).text =
            "₱ ${decimalFormat.format(paymentDetails.totalAmount.toDouble())}"

        //analytics tracking
        firebaseAnalytics.logEvent("paybills_payment_summary"){
            // Name, amount and account number are read back from the labels, so amount is logged
            // formatted, e.g. "₱ 1,234.50".
            param("logo",paymentDetails.logo)
            param("name",findViewById<TextView>(R.id.lblBillerSummaryName).text.toString())
            param("amount",findViewById<TextView>(R.id.lblBillerSummaryAmount).text.toString())
            param("account_number",findViewById<TextView>(R.id.lblBillerAccountNumber).text.toString())
        }
    }

    fun attachActions() {
        // First step of the flow: disclaimer, then customer phone, then the account check.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
           bcDisclaimerDialog.show()
        }
    }

    fun subscribeUi() {
        // Null emissions are skipped by let. True means a PayMaya login is required; false
        // completes the request map and moves to PIN entry.
        payMayaViewModel.isLoginPaymaya.observe(
            this,
            Observer<Boolean> { isLoginPaymaya ->
                isLoginPaymaya?.let {
                    if (isLoginPaymaya) {
                        redirectToPaymayaLogin()
                        } else {
                        //authenticate payment
                        summaryFormedData["transaction_type"] = "debit"
                        // Read from the dialog field when the value arrives, which is the number
                        // Proceed checked as non-empty.
                        summaryFormedData["customer_phone"] = customerPhoneDialog.findViewById<EditText>(R.id.txtMobileNo).text.toString()
                        summaryFormedData["paymaya_token"] = SessionManager(this).keyPaymayaToken

                        startActivity<PinAuthActivity>(
                            PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_PAY_BILLS, "PinAuthActivity.EXTRA_PAY_BILLS" to summaryFormedData
                        )
                        // Finishing removes the summary, so Back from the PIN screen does not
                        // return here.
                        finish()
                    }
                }
            })
    }

    private fun setupDialog(){
        progressDialog = MaterialDialog.Builder(this)
            .title("Processing")
            .content("Please wait...")
            .progress(true, 0)
            .cancelable(false)
            .build()

        // Dismissing this dialog, by any means, opens NavigationActivity.
        successDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_successful_transaction, false)
            .dismissListener { startActivity(Intent(this, NavigationActivity::class.java)) }
            .build()

        customerPhoneDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_customer_phone, false)
            .dismissListener {
                it.dismiss()
            }.build()

        customerPhoneDialog.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            customerPhoneDialog.dismiss()
        }
        customerPhoneDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            // The dialog is dismissed first; its EditText still holds the typed text read next.
            customerPhoneDialog.dismiss()
            val customerPhone = customerPhoneDialog.findViewById<EditText>(R.id.txtMobileNo)
            if (customerPhone.text.toString().isNotEmpty()){
                // Only a non-empty phone number reaches the account check; otherwise a toast is
                // shown and the flow stops.
                hasActivePaymayaAccount()
            } else{
                Toast.makeText(this, "Please ad customer phone number to proceed.", Toast.LENGTH_SHORT).show()
            }
        }

        // Not cancelable, so OK is the only way forward to the phone dialog.
        bcDisclaimerDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_bc_disclaimer,false)
            .cancelable(false)
            .build()
        bcDisclaimerDialog.findViewById<TextView>(R.id.messageLabel).text = getString(R.string.bc_disclaimer_message)
        bcDisclaimerDialog.findViewById<Button>(R.id.okBtn).setOnClickListener {
            customerPhoneDialog.show()
            bcDisclaimerDialog.dismiss()
        }
    }

    /**
     * Each property is stored in the bundle under its own property name, so callers must put
     * extras using these names and types.
     */
    object ExtraSpec : BundleSpec(){
        var paymentSummary: PaymentSummary by bundle()
        var data: HashMap<String,String> by bundle()
        var wallet: String by bundle()
    }

    private fun hasActivePaymayaAccount() {
        // check first if has active paymaya account if not redirect to add paymaya account
        userToken = SessionManager(this).getKeyPaymayaToken()
        // Login opens only when the token is empty; any non-empty token, even whitespace, goes on
        // to the balance request.
        if (userToken.isEmpty() && userToken.isBlank()) {
            redirectToPaymayaLogin()
        } else {
            // The outcome comes back through isLoginPaymaya, handled in subscribeUi.
            payMayaViewModel.getPaymayaWalletBalance(userToken)
        }
    }

    private fun redirectToPaymayaLogin(){
        // Opens login with the pay-bills flag, then records "true" through PaymayaRegManager,
        // initialised just before the save.
        startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_PAYBILLS)
        PaymayaRegManager.init(this)
        PaymayaRegManager.saveLoginPaymaya("true")
    }

    private fun setupProfileInfo() {
        // Loaded from the stored session of the logged-in user.
        profile = SessionManager(this)
            .getLoggedInUser()
    }

}
