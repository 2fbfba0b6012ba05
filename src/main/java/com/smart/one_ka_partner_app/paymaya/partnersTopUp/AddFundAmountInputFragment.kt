/*
 * Collects a top-up amount, checks that it lies between PHP 100 and PHP 50,000, and hands the
 * comma-stripped string to AddFundGenerateCodeFragment through the host AddFundMainActivity. init
 * runs once the view exists. It binds the host activity, view model, analytics and a FormValidator
 * over the amount field, reports this step through setToolbar, and only then wires the button,
 * because the click handler needs all of these set first.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator

class AddFundAmountInputFragment: Fragment() {

    private lateinit var addFundMainActivity: AddFundMainActivity
    private lateinit var viewModel: PaymayaViewModel
    private lateinit var formValidator: FormValidator
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var progressDialog: MaterialDialog? = null

    var MoneyCode = ""
    var MoneyDate = ""
    var MoneyAmount = ""
    var userToken = ""

    val TAG = AddFundAmountInputFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_fund_amount_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this@AddFundAmountInputFragment.addFundMainActivity = (activity as AddFundMainActivity)
        // The view model is scoped to this fragment, so it lives only as long as the fragment
        // does.
        this@AddFundAmountInputFragment.viewModel = ViewModelProviders.of(this@AddFundAmountInputFragment).get(
            PaymayaViewModel::class.java)

        firebaseAnalytics = Firebase.analytics

        // view is non-null here because init runs from onViewCreated, after onCreateView has
        // returned the inflated layout.
        formValidator = FormValidator(mutableListOf(view!!.findViewById<EditText>(R.id.etAmountInput)))

        // Tells the host which step is showing, so its toolbar and back handling match this
        // screen.
        this@AddFundAmountInputFragment.addFundMainActivity.setToolbar(AddFundMainActivity.TAG_FRAGMENT_AMOUNT_INPUT)

        setDialogs()
        initUIEvents()
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(addFundMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun initUIEvents(){
        view!!.findViewById<Button>(R.id.btnGenerateMoneyCode).setOnClickListener {
            userToken = SessionManager(addFundMainActivity).keyPaymayaToken

            // The range checks run only when FormValidator accepts the field.
            if(formValidator.isFormValid()){
                val etAmountInput = view!!.findViewById<EditText>(R.id.etAmountInput)
                if(etAmountInput.hasValue()){
                    // Commas are removed before parsing, so "1,500.50" becomes 1500.5 and passes,
                    // while "99" or text that does not parse sets an error on the field and ends
                    // the click.
                    val amount = etAmountInput.stringValue()!!.trim().replace(",","").toDoubleOrNull()
                    if(amount == null || amount < 100 ){
                        etAmountInput.error  = "Amount must be minimum of PHP 100"
                        etAmountInput.requestFocus()
                        return@setOnClickListener
                    }
                }

                // The upper bound is inclusive: 50000 proceeds, while 50000.01 shows the toast and
                // stays on this screen.
                if (etAmountInput.text.toString().trim().replace(",", "").toDouble() > 50000) {

                    val toast = Toast.makeText(addFundMainActivity, "The maximum amount is PHP 50,000.00 only", Toast.LENGTH_SHORT)
                    toast.show()

                } else {

                    val fragment = AddFundGenerateCodeFragment()
                    // The amount is passed as the trimmed string without commas, not as the parsed
                    // number, so "1,500.50" arrives as "1500.50".
                    fragment.arguments = Bundle().apply {
                        putString(
                            "AddFundGenerateCodeFragment.EXTRA_AMOUNT_INPUT",
                            etAmountInput.stringValue()!!.trim().replace(",", "")
                        )
                    }
                    this.addFundMainActivity.navigateToFragment(fragment)
                }
            }
        }


    }
}
