/*
 * Lets the user pick a load product from a grid, checks the chosen amount against the Paymaya
 * wallet balance, and then sends them to PIN authentication, to the Paymaya login screen, or
 * straight into an add-load request. onCreate must call subscribeUi before anything that touches
 * the lateinit view models, and then starts two requests: the product list and the wallet balance.
 * The replies come back through observers, which fill the adapter's list and paymayaRawBalance.
 * Promo taps and intent extras set selectedProductID and selectedProductAmount, which every later
 * navigation step passes on. loginCheckPending connects the delayed login check in onCreate with a
 * balance reply that may arrive late.
 */
package com.smart.one_ka_partner_app.eload.paymaya

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.models.BslProductID
import com.smart.one_ka_partner_app.models.LoadList
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager

import kotlinx.android.synthetic.main.activity_add_load_wallet.*
import org.jetbrains.anko.startActivity

class AddLoadWalletActivity : ChildActivity() {
    companion object {
        const val MOBILE_NUMBER = "Mobile Number"
        /**
         * Intent extra keys. FROM_OTP and FROM_LOGIN are boolean flags; with FROM_LOGIN, the
         * product id and amount arrive under FROM_LOGIN_LOAD and FROM_LOGIN_LOAD_AMOUNT. LOAD
         * names the product id extra sent to PinAuthActivity, and its literal value is also read
         * back in the OTP path.
         */
        const val FROM_LOGIN = "AddLoadWalletActivity.FROM_LOGIN"
        const val FROM_LOGIN_LOAD = "AddLoadWalletActivity.FROM_LOGIN_LOAD"
        const val FROM_LOGIN_LOAD_AMOUNT = "AddLoadWalletActivity.FROM_LOGIN_LOAD_AMOUNT"
        const val FROM_OTP = "AddLoadWalletActivity.FROM_OTP"
        const val LOAD = "AddLoadWalletActivity.LOAD"
    }

    private var isFromOTP: Boolean = false
    private var isFromLogin: Boolean = false
    private var loadList: List<LoadList> = ArrayList()
    /**
     * selectedProductID and selectedProductAmount are set only by a promo tap or by the OTP and
     * login extras; reading either one before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mobileNo: String
    private lateinit var selectedProductID: String
    private lateinit var viewModel: WalletViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var errorDialog: MaterialDialog
    /**
     * The adapter is built around this same list instance, and the productID observer refills it
     * in place.
     */
    private val bslProductID: MutableList<BslProductID> = arrayListOf()
    private lateinit var adapter: BuySmartLoadPromoAdapter
    private lateinit var selectedProductAmount: String
    private lateinit var successDialog: MaterialDialog
    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    private lateinit var checkAuthPaymaya: PaymayaViewModel
    private var paymayaRawBalance: String = ""
    /**
     * Set when the one-second login check finds no balance yet; the balance observer clears it and
     * runs checkLoginAmount when the value arrives.
     */
    private var loginCheckPending: Boolean = false
    /**
     * Chooses where checkIfGood navigates: true goes to PIN authentication, false goes to the
     * Paymaya login.
     */
    private var isFromAddLoad: Boolean = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The order matters: subscribeUi initializes the three view models that setPromoList's
     * callers, the bslProductID call and the balance call all use. setPromoList must create the
     * adapter before the productID observer can deliver a list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_load_wallet)
        setToolBar()
        subscribeUi()
        attachActions()
        setupDialog()
        setPromoList()
        // Starts loading the product list, which reaches the grid through the productID observer.
        addLoadWalletViewModel.bslProductID()

        with(SessionManager(this).loggedInUser) {
            mobileNo = mobile.toString()
        }

        // getBooleanExtra returns false when the extra is missing, so a plain launch takes neither
        // the OTP path nor the login path.
        try {
            isFromOTP = intent.getBooleanExtra(FROM_OTP, false)
        } catch (error: Exception) {

        }

        try {
            isFromLogin = intent.getBooleanExtra(FROM_LOGIN, false)
        } catch (error: Exception) {

        }

        // OTP path: the product id is read and the add-load request is sent at once, with no
        // balance comparison; the result arrives at the authSuccessBSL observer.
        if (isFromOTP) {
            // A missing extra makes getStringExtra return null, and toString turns that into the
            // text "null", which is then sent as the product id.
            selectedProductID = intent.getStringExtra("AddLoadWalletActivity.LOAD").toString()
            BSLprocess(selectedProductID)
        }

        // Assigned after the observers are registered; LiveData delivers only once the activity is
        // started, which is after onCreate returns, so the logging observers find it set.
        firebaseAnalytics = Firebase.analytics

        // Fetches the balance with the stored Paymaya token; the reply is stored by the
        // paymayaWalletBalance observer.
        val authCode = SessionManager(this).keyPaymayaToken
        checkAuthPaymaya.getPaymayaWalletBalance(authCode)

        //from login flag
        if (isFromLogin) {
            // Amount and product come back from the login screen under the same values this
            // activity sent to LoginPaymaya.
            selectedProductID = intent.getStringExtra(FROM_LOGIN_LOAD).toString()
            selectedProductAmount = intent.getStringExtra(FROM_LOGIN_LOAD_AMOUNT).toString()
            // The comparison waits one second so the balance requested just above can reach
            // paymayaRawBalance through the observer in subscribeUi. If the reply comes later,
            // the observer runs the check when it arrives.
            Handler().postDelayed({
                if (paymayaRawBalance.isEmpty()) {
                    loginCheckPending = true
                } else {
                    checkLoginAmount()
                }
            }, 1000)
        }
    }

    private fun checkLoginAmount() {
        if (selectedProductAmount.toDouble() < paymayaRawBalance.toDouble()) {
            startActivity<PinAuthActivity>(
                PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOAD_WALLET,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
                LOAD to selectedProductID
            )
            // Finishing removes this screen, so going back from the PIN screen does not land here.
            finish()
        } else {
            Toast.makeText(
                this,
                "The selected amount is greater than the wallet balance",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Receives grid taps. A promo whose productID is "0" changes neither the selection nor the
     * button; any other promo stores its id and amount and turns the proceed button on.
     */
    private val onSelectPromoCallback = object :
        BuySmartLoadPromoAdapter.OnPromoSelectedCallback {
        override fun onPromoSelect(promo: BslProductID) {
            if (promo.productID != "0") {
                selectedProductID = promo.productID
                selectedProductAmount = promo.amount.toString()
                proceedBtn.setBackgroundResource(R.drawable.btn_primary_paymaya)
                proceedBtn.setTextColor(Color.WHITE)
                proceedBtn.isEnabled = true
            }
        }
    }

    /**
     * Sends the add-load request with the session token and the account email. Its outcome comes
     * back through the authProcessing, authSuccessBSL, toastMessage and APIResponseCodeBSL
     * observers. It is used when the proceed button finds no stored token.
     */
    fun BSLprocessInitial(productID: String) {
        val authCode = SessionManager(this).keyPaymayaToken
        addLoadWalletViewModel.addLoad(authCode, AccountManager.getAccount().email, productID)
    }

    /**
     * Sends the same request as BSLprocessInitial; onCreate calls it on the OTP path.
     */
    fun BSLprocess(productID: String) {
        val authCode = SessionManager(this).keyPaymayaToken
        addLoadWalletViewModel.addLoad(authCode, AccountManager.getAccount().email, productID)
    }

    fun setToolBar() {
        toolbarTitle.text = "Add Load Wallet"

        // Back and Cancel both start NavigationActivity with NEW_TASK and CLEAR_TASK, which
        // replaces the whole task so it becomes the only screen left.
        toolbarBack.setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        toolbarCancel.setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(getResources().getColor(R.color.colorPaymayaGreen)))
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPaymayaGreen))
        }
    }

    fun subscribeUi() {
        // ViewModelProviders scopes each view model to this activity, so the same instances, and
        // their pending LiveData values, last through configuration changes.
        viewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        addLoadWalletViewModel =
            ViewModelProviders.of(this).get(AddLoadWalletViewModel::class.java)
        checkAuthPaymaya = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)

        // Stores every non-null balance reply, logs it, and finishes a login check that was
        // waiting on it.
        checkAuthPaymaya.paymayaWalletBalance.observe(this, Observer { uiModel ->
            if (uiModel != null) {
                paymayaRawBalance = uiModel

                firebaseAnalytics.logEvent("getPaymayaBalance") {
                    param("isSuccess", "true")
                }
                if (loginCheckPending && paymayaRawBalance.isNotEmpty()) {
                    loginCheckPending = false
                    checkLoginAmount()
                }
            }
        })

        // Copies the list into bslProductID before telling the adapter, so the list the adapter
        // holds matches the latest reply.
        addLoadWalletViewModel.productID.observe(this, Observer { uiModel ->
            if (uiModel != null) {
                bslProductID.clear()
                bslProductID.addAll(uiModel)
                adapter.updateList(uiModel)
            }
        })

        // result of the add-load request
        addLoadWalletViewModel.authSuccessBSL.observe(this, Observer { uiModel ->
            firebaseAnalytics.logEvent("bsl_addload") {
                param("selectedProductID", selectedProductID)
                param("isSuccess", uiModel.toString())
            }
            if (uiModel != null) {
                if (uiModel) {
                    // On success, the success dialog shows; its show listener in setupDialog then
                    // moves on to NavigationActivity after 1.5 s. On failure, only the progress
                    // dialog is dismissed here.
                    PaymayaRegManager.init(this)
                    PaymayaRegManager.saveLoad("")
                    successDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })
        // The progress dialog follows the processing flag; it is non-cancelable, so only a false
        // value or a dismiss in another observer closes it.
        addLoadWalletViewModel.authProcessing.observe(this, Observer { uiModel ->
            if (uiModel != null) {
                if (uiModel) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // Compares the message text with "401" and "422". In both cases the login screen opens
        // only when the stored token is empty. For 401 with a token present, nothing happens and
        // the progress dialog stays open; for 422, the dialog is dismissed either way. Any other
        // non-null message shows the error dialog.
        addLoadWalletViewModel.toastMessage.observe(this, Observer { uiModel ->
            if (uiModel != null) {
                if (uiModel.toString() == "401") {
                    val authCode = SessionManager(this).keyPaymayaToken
                    if (authCode.length == 0) {
                        startActivity<LoginPaymaya>(
                            LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                            "LoginPaymaya.LOAD" to selectedProductID,
                            "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
                        )
                        progressDialog.dismiss()
                    }
                } else if (uiModel.toString() == "422") {
                    val authCode = SessionManager(this).keyPaymayaToken
                    if (authCode.length == 0) {
                        startActivity<LoginPaymaya>(
                            LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                            "LoginPaymaya.LOAD" to selectedProductID,
                            "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
                        )
                        progressDialog.dismiss()
                    }
                    progressDialog.dismiss()
                } else {
                    errorDialog.show()
                }
            }
        })

        // Mirrors the toastMessage handling, but for an Int code with no null check: any value
        // other than 401 or 422, null included, shows the error dialog.
        addLoadWalletViewModel.APIResponseCodeBSL.observe(this, Observer { uiModel ->
            if (uiModel == 401) {
                val authCode = SessionManager(this).keyPaymayaToken
                if (authCode.length == 0) {
                    startActivity<LoginPaymaya>(
                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                        "LoginPaymaya.LOAD" to selectedProductID,
                        "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
                    )
                    progressDialog.dismiss()
                }
            } else if (uiModel == 422) {
                val authCode = SessionManager(this).keyPaymayaToken
                if (authCode.length == 0) {
                    startActivity<LoginPaymaya>(
                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                        "LoginPaymaya.LOAD" to selectedProductID,
                        "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
                    )
                    progressDialog.dismiss()
                }
                progressDialog.dismiss()
            } else {
                errorDialog.show()
            }
        })

        // Both branches call checkIfGood; only the isFromAddLoad flag differs, and it decides
        // between PIN authentication and the login screen.
        checkAuthPaymaya.authSuccess.observe(this, Observer { uiModel ->
            if (uiModel != null) {
                if (uiModel) {
                    isFromAddLoad = true
                    checkIfGood()
                } else {
                    isFromAddLoad = false
                    checkIfGood()
                }
            }
        })
        checkAuthPaymaya.authProcessing.observe(this, Observer { })
    }

    private fun attachActions() {
        // Decision tree on tap. With a token and a known balance, it compares amounts; for
        // example, an amount of "100" against "250.75" gives 100.0 < 250.75, so the PIN screen
        // opens with the product id. With a token but no balance yet, it opens the login screen.
        // With no token, it sends the add-load request, and a 401 or 422 reply then leads to the
        // login screen.
        proceedBtn.setOnClickListener {
            userToken = SessionManager(this).keyPaymayaToken

            if (userToken.length > 0) {
                if (paymayaRawBalance.length > 0) {
                    if (selectedProductAmount.toDouble() < paymayaRawBalance.toDouble()) {
                        startActivity<PinAuthActivity>(
                            PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOAD_WALLET,
                            "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
                            LOAD to selectedProductID
                        )
                        finish()
                    } else {
                        Toast.makeText(
                            this,
                            "The selected amount is greater than the wallet balance",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    startActivity<LoginPaymaya>(
                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                        "LoginPaymaya.LOAD" to selectedProductID,
                        "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
                    )
                }
            } else {
                BSLprocessInitial(selectedProductID)
            }
        }
    }

    /**
     * Reloaded from the session on every proceed tap; nothing else in this class reads it.
     */
    var userToken: String = ""

    private fun setupDialog() {

        // Indeterminate and non-cancelable, so the user cannot dismiss it by hand.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        successDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_successful_add_load_wallet, false)
            .cancelable(false)
            .build()

        // Handler() binds to the looper of the thread running setupDialog, which is the main
        // thread here, so the runnable can touch the dialogs and start activities.
        val dialogHandler = Handler()
        // Runs 1.5 s after the success dialog shows. The isShowing check skips navigation if the
        // dialog has already closed; the dismiss listener also removes the pending runnable.
        val dialogRunnable = Runnable {
            if (successDialog.isShowing) {
                successDialog.dismiss()
                val intent = Intent(this, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
        }
        successDialog.setOnDismissListener {
            dialogHandler.removeCallbacks(dialogRunnable)
        }
        successDialog.setOnShowListener {
            dialogHandler.postDelayed(dialogRunnable, 1500)
        }

        // Closes itself after 1.5 s through the same show/dismiss handler pattern, but without
        // navigating, so the user stays on this screen.
        errorDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_error_sorry, false)
            .cancelable(false)
            .build()

        val errorDialogHandler = Handler()
        val errorDialogRunnable = Runnable {
            if (errorDialog.isShowing) {
                errorDialog.dismiss()
            }
        }
        errorDialog.setOnDismissListener {
            errorDialogHandler.removeCallbacks(errorDialogRunnable)
        }
        errorDialog.setOnShowListener {
            errorDialogHandler.postDelayed(errorDialogRunnable, 1500)
        }

    }

    private fun setPromoList() {
        // The adapter gets the shared bslProductID list and the promo callback; the grid has three
        // columns.
        adapter = BuySmartLoadPromoAdapter(bslProductID, onSelectPromoCallback)
        loadListRV.layoutManager =
            GridLayoutManager(this, 3)
        loadListRV.adapter = adapter
    }

    /**
     * Called only from the authSuccess observer. It finishes this activity in both branches, so
     * only the opened screen remains.
     */
    private fun checkIfGood() {
        if (isFromAddLoad) {
            startActivity<PinAuthActivity>(
                PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOAD_WALLET,
                "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
                LOAD to selectedProductID
            )
        } else {
            startActivity<LoginPaymaya>(
                LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_BSL,
                "LoginPaymaya.LOAD" to selectedProductID,
                "LoginPaymaya.LOAD_AMOUNT" to selectedProductAmount
            )
        }
        finish()
    }

    /**
     * Matches the toolbar Back button: the task is rebuilt with NavigationActivity as its root
     * instead of returning to whatever screen opened this one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()
    }
}
