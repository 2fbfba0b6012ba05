/*
 * Turns a peso amount into a money-in code through PaymayaViewModel and shows the returned code,
 * amount and expiry. onViewCreated runs init, which binds fields, reads the amount argument,
 * builds the progress dialog, attaches the button listener and subscribes to the view model's
 * LiveData, in that order. A code request starts either at once, when an amount argument arrived,
 * or from the button once the amount passes its checks. The response observer fills the code,
 * amount and date views and logs an analytics event, while 401 responses, and 422 responses with
 * no stored token, open LoginPaymaya carrying the amount argument.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator

import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_add_fund_generate_code.*

import org.jetbrains.anko.startActivity

class AddFundGenerateCodeFragment : Fragment(){

    private lateinit var addFundMainActivity: AddFundMainActivity
    private lateinit var viewModel: PaymayaViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var formValidator: FormValidator
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    val TAG: String = AddFundGenerateCodeFragment::class.java.simpleName

    /**
     * Filled by the generateMoneyInCodeResponse observer with the latest code, expiry string and
     * amount, and empty until a response arrives.
     */
    var MoneyCode:String = ""
    var MoneyDate:String = ""
    var MoneyAmount:String = ""

    /**
     * Also forwarded to LoginPaymaya as RAW_AMOUNT on 401 or 422, so the login screen receives the
     * amount this screen was opened with.
     */
    private var amountInput:String = ""

    companion object {
        const val EXTRA_AMOUNT_INPUT = "AddFundGenerateCodeFragment.EXTRA_AMOUNT_INPUT"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_fund_generate_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity;
        // toolbar and dialog setup both depend on this host.
        addFundMainActivity = activity as AddFundMainActivity
        // ViewModelProviders.of(this) scopes the view model to this fragment, so its LiveData
        // belongs to this fragment alone rather than to AddFundMainActivity.
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        firebaseAnalytics = Firebase.analytics
        formValidator = FormValidator(mutableListOf(etAmountInput))

        addFundMainActivity.setToolbar(AddFundMainActivity.TAG_FRAGMENT_GENERATE_CODE)

        // getData must run before subscribeUI, which reads amountInput; a missing or null
        // EXTRA_AMOUNT_INPUT leaves amountInput empty.
        getData()
        setDialogs()
        initUIEvents()
        subscribeUI()

    }

    private fun getData() {
        arguments?.let { bundle ->
            amountInput = bundle.getString(EXTRA_AMOUNT_INPUT) ?: ""
        }
    }

    private fun setDialogs() {
        // Not cancelable, so the dialog stays up until authProcessing emits false.
        progressDialog = MaterialDialog.Builder(addFundMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun initUIEvents() {
        val sessionManager = SessionManager(addFundMainActivity)
        // The token is read once, when the listener is set, so a token saved later is not used by
        // this listener until the view is created again.
        val userToken = sessionManager.getKeyPaymayaToken()
        btnGenerateMoneyCode.setOnClickListener {
            if (formValidator.isFormValid()) {
                if (etAmountInput.hasValue()) {
                    val amount = etAmountInput.stringValue()
                    // Commas are stripped before parsing, so "1,500" is read as 1500.0; below 100
                    // or unreadable, the field shows an error and nothing is sent.
                    val value = amount.trim().replace(",","").toDoubleOrNull()
                    if (value == null || value < 100) {
                        etAmountInput.error = "Amount must be minimum of PHP 100"
                        etAmountInput.requestFocus()
                        return@setOnClickListener
                    }
                }

                // Only amounts strictly above 50000 are refused with a toast, so "50,000" parses
                // to 50000.0 and is still sent.
                if (etAmountInput.stringValue().trim().replace(",","").toDouble() > 50000) {
                    Toast.makeText(addFundMainActivity, "The maximum amount is PHP 50,000.00 only", Toast.LENGTH_SHORT).show()
                } else {
                    // The comma-stripped text is sent rather than the parsed double, so "1,500.50"
                    // goes out as "1500.50".
                    viewModel.generateMoneyInCode(userToken, etAmountInput.stringValue().trim().replace(",",""))
                }
            }
        }
    }

    private fun subscribeUI() {
        // This request sends the argument as given, without the minimum and maximum checks the
        // button applies, and runs each time the view is created with a non-empty argument.
        if (amountInput.isNotEmpty()) {
            val keyPaymayaToken = SessionManager(addFundMainActivity).getKeyPaymayaToken()
            viewModel.generateMoneyInCode(keyPaymayaToken, amountInput)
        }

        // Observers are tied to the fragment's view lifecycle, so they are removed when the
        // view is destroyed.
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer { value ->
            value?.let {
                if (value) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(viewLifecycleOwner, Observer { value ->
            value?.let {
                Toast.makeText(addFundMainActivity, it, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.aPIResponseCode.observe(viewLifecycleOwner, Observer { value ->
            value?.let {
                // Codes other than 401 and 422 need no handling here; messages reach the user
                // through the toastMessage observer.
                when (it) {
                    401 -> {
                        addFundMainActivity.startActivity<LoginPaymaya>(
                            LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_TOP_UP,
                            "LoginPaymaya.RAW_AMOUNT" to amountInput
                        )
                    }
                    422 -> {
                        val paymayaToken = SessionManager(addFundMainActivity).getKeyPaymayaToken()
                        // With a token stored, a 422 leaves the user on this screen.
                        if (paymayaToken.isEmpty()) {
                            addFundMainActivity.startActivity<LoginPaymaya>(
                                LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_TOP_UP,
                                "LoginPaymaya.RAW_AMOUNT" to amountInput
                            )
                        }
                    }
                }

            }
        })

        viewModel.generateMoneyInCodeResponse.observe(viewLifecycleOwner, Observer { value ->
            value?.let {
                MoneyCode = it.data.attributes.code
                MoneyDate = it.data.attributes.expiry_date
                MoneyAmount = it.data.attributes.amount.toString()
                setDateTime(MoneyDate)
                tvMoneyCode.text = MoneyCode
                // The amount is rounded half-up to two places with no grouping, so "1500.5" shows
                // as "PHP 1500.50".
                tvAmountDetails.text = "PHP "+MoneyAmount.toBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString()

                // Logged only when a response object arrives, so the event always carries
                // isSuccess "true".
                firebaseAnalytics.logEvent("paymaya_addfundgeneratecode") {
                    param("moneycode", MoneyCode)
                    param("amount", MoneyAmount)
                    param("isSuccess", "true")
                }
            }
        })


    }

    private fun setDateTime(dateTime: String) {
        // The trailing Z is matched as a literal and the time is read as UTC; a non-matching
        // string makes parse throw ParseException.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        format.timeZone = TimeZone.getTimeZone("UTC")
        val date = format.parse(dateTime)
        // The output formats use the device's default zone and locale, so an expiry at 23:30 UTC
        // shows the next day's date and 07:30 AM in a UTC+8 zone.
        val dateSplit = SimpleDateFormat("MMMM dd, yyyy").format(date)
        val time = SimpleDateFormat("hh:mm a").format(date)
        tvDateTime.text = dateSplit
        tvTime.text = time

    }



}
