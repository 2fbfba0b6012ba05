/*
 * Lets a signed-in user set a load wallet threshold and turn on automatic replenishment, using
 * four view models fetched in initializeValues. Startup requests the stored auto-replenish record,
 * the spinner's product list, the load balance and the wallet balance, and observers in
 * subscribeUi copy each result into fields such as dataID, selectedProductID and
 * paymayaRawBalance. Saving a threshold shows either a success dialog or, once an amount is
 * chosen, a confirmation dialog whose agree button posts or updates the replenish record. When
 * authSuccessReplenish emits, checkIfSuccess compares the chosen amount with the fetched wallet
 * balance to pick the closing dialog.
 */
package com.smart.one_ka_partner_app.threshold

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.models.BslProductID
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import fr.ganfra.materialspinner.MaterialSpinner
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Screen state lives in plain fields that are rebuilt on every onCreate, while the view models
 * come from ViewModelProviders and so outlive configuration changes.
 */
class ThresholdSetting : AppCompatActivity() {

    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    private lateinit var checkAuthPaymaya : PaymayaViewModel
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var thresholdViewModel: ThresholdViewModel
    private lateinit var sessionManager : SessionManager
    private lateinit var bslAmountAdapter : BSLdropDownAdapter
    /**
     * Backing list shared with bslAmountAdapter; the productID observer clears and refills it,
     * then calls updateList so the spinner shows the new items.
     */
    private val bslProductID  = mutableListOf<BslProductID>()
    private lateinit var profile: Profile
    private lateinit var progressDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var confirmReplenishDialog: MaterialDialog

    private lateinit var successReplenishDialog: MaterialDialog
    private lateinit var warningTopUpReplenishDialog: MaterialDialog
    /**
     * String form of profile.id, passed to every updateThreshold call.
     */
    private var profileID = ""
    /**
     * Id of the stored auto-replenish record, empty until replenishData delivers one; the confirm
     * dialog's agree button posts a new record while it is empty and updates this one otherwise.
     */
    private var dataID = ""
    private var dataEnable = false
    private var dataAgree = false
    private var dataAmount = 0
    private var dataAmountCode = ""
    private var isNewData = false
    /**
     * Kept equal to isAutoLoad by both the switch listener and the replenishData observer;
     * autoLoadSetup reads this copy when choosing between the warning and success dialogs.
     */
    private var isAutoLoadStatus = false

    /**
     * Unformatted wallet balance from paymayaWalletBalance; checkIfSuccess treats a blank value as
     * "balance not available".
     */
    private var paymayaRawBalance: String = ""
    private var walletBalance: String = ""

    /**
     * Filled first from the stored record and later by the spinner; when both selection fields are
     * empty, the save button stores only the threshold.
     */
    private var selectedProductID = ""
    private var selectedProductAmount = ""
    private var isAutoLoad = false
    private var isFromOTP = false
    private var isPaymayaTokenActive: Boolean = false
    private var isPaymayaRegistered = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_threshold_setting)

        init()
    }



    /**
     * Order matters here. initializeValues builds bslAmountAdapter and setupDialog builds
     * progressDialog before subscribeUi registers observers that use both.
     */
    private fun init(){
        initializeValues()
        setToolbar()
        setupDialog()
        subscribeUi()
        attachActions()
    }

    /**
     * The back icon leaves the same way onBackPressed does, by restarting NavigationActivity in a
     * cleared task.
     */
    private fun setToolbar(){
        findViewById<TextView>(R.id.toolbarTitle).text = "Load Wallet Threshold"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }
    }

    private fun initializeValues(){
        thresholdViewModel = ViewModelProviders.of(this).get(ThresholdViewModel::class.java)
        addLoadWalletViewModel = ViewModelProviders.of(this).get(AddLoadWalletViewModel::class.java)
        checkAuthPaymaya = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser

        //firebase for Analytics
        firebaseAnalytics = Firebase.analytics

        // Prefills the input with the threshold cached in the session profile, so an unchanged
        // save resubmits the current value.
        findViewById<EditText>(R.id.thresholdInput).setText(profile.loadThreshold.toString())

        // Only starts the request; the list reaches the spinner through the productID observer
        // registered later in subscribeUi, which LiveData still serves with the latest value.
        addLoadWalletViewModel.bslProductID()
        BSLdropdownList()
        // Initial switch state comes from the session flag and is replaced once replenishData
        // delivers the server record.
        findViewById<SwitchCompat>(R.id.AutoReplenishSwitcher).isChecked = SessionManager(this).isKeyAllowAutoLoad
        walletViewModel.refreshLoadBalance()
        thresholdViewModel.getAutoReplenish()



        // No item is preselected, so the hint is used to show the amount saved in the session.
        findViewById<MaterialSpinner>(R.id.spinnerBSLamountList).hint = SessionManager(this).keyAutoloadAmount

        // The session token is sent with the balance request, and the answer arrives through the
        // paymayaWalletBalance observer.
        val token = SessionManager(this).keyPaymayaToken
        checkAuthPaymaya.getPaymayaWalletBalance(token)

        profileID = profile.id.toString()
        isPaymayaRegistered = profile.isPaymayaRegistered

    }
// Check the balance status using Raw Balance
    private fun checkIfSuccess() {
            // A blank balance means the wallet balance never arrived; a registered user is sent to
            // LoginPaymaya with the auto-load flag, and anyone else returns to NavigationActivity.
            if(paymayaRawBalance.isBlank()) {
                if(isPaymayaRegistered){
                    startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_AUTO_LOAD_REPLENISH_SETTINGS)
                } else {
                    startActivity(intentFor<NavigationActivity>().clearTask().newTask())
                    finish()
                    finish()
                }
            } else {
                autoLoadSetup()
            }
    }

    private fun subscribeUi(){
        // Formats with the device locale, so 1234.5 shows as "₱ 1,234.5" in an English locale;
        // walletBalance keeps the formatted text, not the raw number.
        walletViewModel.loadBalance.observe(this, Observer {
            val nf = NumberFormat.getNumberInstance(Locale.getDefault())
            val output = nf.format(it.toDouble())
            findViewById<TextView>(R.id.lblSmartBalance).text = "₱ "+output
            walletBalance = output
        })

        // The progress dialog follows the threshold view model's loading flag, and null values are
        // ignored.
        thresholdViewModel.loading.observe(this, Observer {loading->
            loading?.let {
                if(loading){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        thresholdViewModel.errorMessage.observe(this, Observer {message ->
            message?.let {
                toast(message)
            }
        })

        // Any non-null emission runs checkIfSuccess, which picks the closing dialog from the
        // balance fetched at startup.
        thresholdViewModel.authSuccessReplenish.observe(this, Observer {
            it?.let {
                checkIfSuccess()
            }
        })

//        Retrieve Auto Replenish data value
        thresholdViewModel.replenishData.observe(this, Observer {
            // Every record overwrites the same fields, so with several records the last one wins,
            // and an empty list leaves the defaults in place.
            it?.let {
               for(list in it.data) {
                   // Setting isChecked here also fires the switch listener once attachActions has
                   // attached it, which keeps isAutoLoad and isAutoLoadStatus in step.
                   findViewById<SwitchCompat>(R.id.AutoReplenishSwitcher).isChecked = list.attributes.isEnabled
                   dataID = list.id
                   dataEnable = list.attributes.isAgreed
                   isAutoLoad = list.attributes.isEnabled
                   isAutoLoadStatus = list.attributes.isEnabled
                   dataAmount = list.attributes.amount
                   dataAmountCode = list.attributes.amountCode

                   // Preloads the selection from the stored record, so saving without touching the
                   // spinner reuses the saved product and amount.
                   selectedProductID = list.attributes.amountCode
                   selectedProductAmount = list.attributes.amount.toString()

               }
            }
        })

        addLoadWalletViewModel.productID.observe(this, Observer {
            it?.let {
                bslProductID.clear()
                bslProductID.addAll(it)
                bslAmountAdapter.updateList(it)
            }
        })

        // Stores the raw balance string for checkIfSuccess and autoLoadSetup, and logs an
        // analytics event for each non-null value.
        checkAuthPaymaya.paymayaWalletBalance.observe(this, Observer {
            it?.let {
                paymayaRawBalance = it
                firebaseAnalytics.logEvent("getPaymayaBalance") { // it's param builder
                    param("isSuccess", "true") // you can have many parameters here
                }
            }
        })

        checkAuthPaymaya.authSuccess.observe(this, Observer {
            it?.let {
                isPaymayaTokenActive = it
            }
        })

    }


    private fun BSLdropdownList() {
        // The adapter wraps the shared bslProductID list, which is empty until the product request
        // answers.
        bslAmountAdapter = BSLdropDownAdapter(this,android.R.layout.simple_list_item_1, bslProductID)
        findViewById<MaterialSpinner>(R.id.spinnerBSLamountList).adapter = bslAmountAdapter
        findViewById<MaterialSpinner>(R.id.spinnerBSLamountList).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Any non-negative position copies that item's product ID and amount into the
            // selection fields read by the save button and the confirm dialog.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0){
                    val obj = parent?.getItemAtPosition(position) as BslProductID
                    selectedProductID = obj.productID
                    selectedProductAmount = obj.amount.toString()
                }
                if (position > 0){
                    val obj = parent?.getItemAtPosition(position) as BslProductID
                    selectedProductID = obj.productID
                    selectedProductAmount = obj.amount.toString()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }



    private fun attachActions() {

        // Checks run in order: "0" or empty asks for a value, strings of two to seven zeros are
        // rejected as invalid, and any other text is passed to toInt in the later branches.
        findViewById<Button>(R.id.thresholdBtn).setOnClickListener {
            when {
                findViewById<EditText>(R.id.thresholdInput).stringValue() == "0"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue().length == 0
                    -> {
                        findViewById<EditText>(R.id.thresholdInput).error = "Please enter threshold value."
                    }
                findViewById<EditText>(R.id.thresholdInput).stringValue() == "00"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue() == "000"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue() == "0000"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue() == "00000"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue() == "000000"
                        || findViewById<EditText>(R.id.thresholdInput).stringValue() == "0000000"
                    -> {
                        findViewById<EditText>(R.id.thresholdInput).error = "Please enter valid threshold value."
                    }
                // With no product selected, only the threshold is saved, and the success dialog
                // closes itself after three seconds and returns home.
                selectedProductAmount.isEmpty() &&  selectedProductID.isEmpty() ->{
                    thresholdViewModel.updateThreshold(profileID,findViewById<EditText>(R.id.thresholdInput).stringValue().toInt())
                    successDialog.show()
                    if(isAutoLoad) {
                        toast("Required: Select amount")
                    }
                }
                else -> {
                    // The threshold is saved before the dialog is shown, and the dialog text
                    // embeds the chosen amount and the typed threshold, for example "PHP 100" and
                    // "PHP 50".
                    thresholdViewModel.updateThreshold(profileID,findViewById<EditText>(R.id.thresholdInput).stringValue().toInt())
                    confirmReplenishDialog.findViewById<TextView>(R.id.description).text = Html.fromHtml("The Amount of <b>PHP $selectedProductAmount</b> will be deducted from your MONEY WALLET. Once your LOAD WALLET has reached the amount of <b>PHP ${findViewById<EditText>(R.id.thresholdInput).stringValue()}</b>")
                    confirmReplenishDialog.show()

                }
            }
        }
                // The switch only updates the two auto-load flags; nothing is sent to the server
                // until the confirm dialog's agree button is pressed.
                findViewById<SwitchCompat>(R.id.AutoReplenishSwitcher).setOnCheckedChangeListener { buttonView, isChecked ->
                    isAutoLoad = isChecked
                    isAutoLoadStatus = isChecked
                    if (isAutoLoad) {
                        print("save on")
                    } else {
                        print("save off")
                    }
                }
    }

    private fun autoLoadSetup() {
            // The amount must be strictly below the balance: amount "100" with balance "250.50"
            // shows the success dialog, while amount "300" with balance "300" falls through to the
            // warning or success branch.
            if(selectedProductAmount.toDouble() < paymayaRawBalance.toDouble()){
                successReplenishDialog.show()
                confirmReplenishDialog.hide()
            }else{
                confirmReplenishDialog.hide()
                println("value->$isAutoLoadStatus")
                // With auto-load on and too little balance, the warning dialog offers a route to
                // AddFundMainActivity.
                if (isAutoLoadStatus){
                    warningTopUpReplenishDialog.show()
                }else{
                    successDialog.show()
                }
            }

    }

    private fun setupDialog(){
        // Built non-cancelable and shown right away, so the screen is blocked while the startup
        // requests run.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true,0).cancelable(false)
            .build()

        progressDialog.show()


        // Hides the startup progress dialog after 3.5 seconds whatever the requests' state; later
        // loading updates show and dismiss it again.
        Handler().postDelayed({progressDialog.hide()},3500)

        successDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_successful_load_threshold,false).cancelable(false).build()
        successDialog.findViewById<TextView>(R.id.desc).text = "Successfully Updated!"

        // Showing the success dialog schedules the runnable three seconds later, and the runnable
        // dismisses the dialog only if it is still visible.
        val handler = Handler()
        val runnable = Runnable {
            if(successDialog.isShowing){
                successDialog.dismiss()
            }
        }
        // Any dismissal cancels the pending runnable and then leaves for NavigationActivity in a
        // cleared task.
        successDialog.setOnDismissListener {
            handler.removeCallbacks(runnable)
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }
        successDialog.setOnShowListener {
            handler.postDelayed(runnable,3000)
        }

        // The close button only dismisses this dialog, so the user stays on the screen and can
        // edit values; the threshold was already saved when the dialog opened.
        confirmReplenishDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_confirm_auto_replenish,false).cancelable(false).build()
        confirmReplenishDialog.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            confirmReplenishDialog.dismiss()
        }
        confirmReplenishDialog.findViewById<Button>(R.id.autoloadAgreeBtn).setOnClickListener {
            // Saves the threshold again, then creates the record when dataID is empty or updates
            // it with the agreed flag set to true; the view model's result then reaches
            // checkIfSuccess through authSuccessReplenish.
            thresholdViewModel.updateThreshold(profileID,findViewById<EditText>(R.id.thresholdInput).stringValue().toInt())
            if(dataID.isEmpty()){
                thresholdViewModel.postAutoReplenish(selectedProductAmount.toInt(),selectedProductID,isAutoLoad)
            }else{
                thresholdViewModel.updateAutoReplenish(dataID,selectedProductAmount.toInt(),selectedProductID,isAutoLoad,true)
            }
        }
        // Reuses the confirmation layout but relabels the button "OK", replaces the description
        // and hides the agreement text; both of its buttons return home.
        successReplenishDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_confirm_auto_replenish,false).cancelable(false).build()
        successReplenishDialog.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            successReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }
        successReplenishDialog.findViewById<Button>(R.id.autoloadAgreeBtn).setOnClickListener{
            successReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }
        successReplenishDialog.findViewById<Button>(R.id.autoloadAgreeBtn).text = "OK"
        successReplenishDialog.findViewById<TextView>(R.id.description).text = "You have successfully setup your\n" +
                "AUTO LOAD WALLET REPLENISHMENT"
        successReplenishDialog.findViewById<TextView>(R.id.descAgreement).visibility = View.GONE



        // The close and "later" controls return to NavigationActivity, and proceed opens
        // AddFundMainActivity, each in a cleared task.
        warningTopUpReplenishDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_auto_replenish,false).cancelable(false).build()
        warningTopUpReplenishDialog.findViewById<ImageView>(R.id.closeButtonWarningTopUp).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }
        warningTopUpReplenishDialog.findViewById<Button>(R.id.proceedBtnAddFund).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<AddFundMainActivity>().clearTask().newTask())
            finish()
            finish()
        }
        warningTopUpReplenishDialog.findViewById<TextView>(R.id.tvLater).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            startActivity(intentFor<NavigationActivity>().clearTask().newTask())
            finish()
            finish()
        }

    }

    /**
     * Back does not pop this screen; it starts NavigationActivity in a new, cleared task.
     */
    override fun onBackPressed() {
        startActivity(intentFor<NavigationActivity>().clearTask().newTask())
        finish()
        finish()
    }
}
