/*
 * Collects an add-money code and moves the user to AddMoneyCodeDetailsFragment inside the hosting
 * AddMoneyMainActivity. Setup runs from onViewCreated: the fragment takes the activity and a
 * fragment-scoped PaymayaViewModel, builds a blocking progress dialog, wires the Next button, then
 * observes the view model. The Next button forwards only the trimmed code, while a
 * processMoneyCodePaymaya response forwards the code with recipient, amount and fee, saves the
 * reload ID and logs an analytics event.
 */
package com.smart.one_ka_partner_app.paymaya.moneyTopUp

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
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.ProcessMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import kotlinx.android.synthetic.main.fragment_add_money_code_input.*

class AddMoneyCodeInputFragment: Fragment(){

    private lateinit var viewModel: PaymayaViewModel
    private lateinit var addMoneyMainActivity: AddMoneyMainActivity
    private lateinit var progressDialog: MaterialDialog
    // These three are filled only when a processMoneyCodePaymaya response arrives; until then they
    // stay empty.
    private var SELECT_MIN = ""
    private var SELECT_AMOUNT = ""
    private var SELECT_SERVICE_FEE = ""

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    val TAG: String = AddMoneyCodeInputFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_money_code_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because the synthetic view references and
        // viewLifecycleOwner exist only once the view is created.
        init()
    }

    private fun init() {
        // The cast throws if any other activity hosts this fragment, so it must only be added by
        // AddMoneyMainActivity.
        addMoneyMainActivity = (activity as AddMoneyMainActivity)
        // Scoped to this fragment, so this view model is not shared with the activity or sibling
        // fragments.
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        firebaseAnalytics = Firebase.analytics

        addMoneyMainActivity.setToolbar(AddMoneyMainActivity.TAG_FRAGMENT_CODE_INPUT)

        // setDialogs must run before subscribeUI, since the authProcessing observer uses the
        // lateinit progressDialog and would throw if it were not built yet.
        setDialogs()
        setUIEvents()
        subscribeUI()
    }

    private fun setDialogs(){
        // Built non-cancelable so the user cannot dismiss it mid-request; only the authProcessing
        // observer dismisses it.
        progressDialog = MaterialDialog.Builder(addMoneyMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun setUIEvents(){
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Whitespace-only input counts as empty, so it sets an error on the field and
                // focuses it instead of navigating.
                if (etAddMoneyCode.stringValue().trim().length > 0) {
                    val addMoneyCodeDetailsFragment = AddMoneyCodeDetailsFragment()
                    val bundle = Bundle()
                    // Only the code is passed on this path; the min, amount and service-fee extras
                    // are absent.
                    bundle.putString("AddMoneyCodeDetailsFragment.EXTRA_CODE_INPUT", etAddMoneyCode.stringValue().trim())
                    addMoneyCodeDetailsFragment.arguments = bundle
                    addMoneyMainActivity.navigateToFragment(addMoneyCodeDetailsFragment)
                } else {
                    etAddMoneyCode.error = "This field is required"
                    etAddMoneyCode.requestFocus()
                }
            }
        })
    }

    private fun subscribeUI(){
        // The fragment's view is the lifecycle owner, so updates arrive only while the view is at
        // least started.
        viewModel.toastMessage.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(res: String?) {
                res?.let {
                    var toast = Toast.makeText(addMoneyMainActivity, res, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })

        viewModel.processMoneyCodePaymaya.observe(viewLifecycleOwner, object : Observer<ProcessMoneyCodePaymayaResponse> {
            override fun onChanged(res: ProcessMoneyCodePaymayaResponse?) {
                res?.let {
                    SELECT_MIN = res.data.recipient.value
                    // Prefixes the peso sign and a space, so an amount whose value prints as 500
                    // becomes "₱ 500"; the fee is formatted the same way.
                    SELECT_AMOUNT = "₱ "+res.data.amount.value.toString()
                    SELECT_SERVICE_FEE = "₱ "+res.data.fees.value.toString()
                    PaymayaRegManager.init(addMoneyMainActivity)
                    PaymayaRegManager.savemoneyCodeReloadID(res.data.reloadId)
                    println("DMS->AddMoneyCodeDetailsActivity reloadID->"+res.data.reloadId)
                    val addMoneyCodeDetailsFragment = AddMoneyCodeDetailsFragment()
                    val bundle = Bundle()
                    // The field is read again when the response arrives, so edits made after
                    // submitting are what gets passed on.
                    bundle.putString("AddMoneyCodeDetailsFragment.EXTRA_CODE_INPUT", etAddMoneyCode.stringValue().trim())
                    bundle.putString("AddMoneyCodeDetailsFragment.EXTRA_MIN", SELECT_MIN)
                    bundle.putString("AddMoneyCodeDetailsFragment.EXTRA_AMOUNT", SELECT_AMOUNT)
                    bundle.putString("AddMoneyCodeDetailsFragment.EXTRA_SERVICE_FEE", SELECT_SERVICE_FEE)
                    addMoneyCodeDetailsFragment.arguments = bundle
                    addMoneyMainActivity.navigateToFragment(addMoneyCodeDetailsFragment)
                    firebaseAnalytics.logEvent("paymaya_addmoney") {
                        param("min", SELECT_MIN)
                        param("amount", SELECT_AMOUNT)
                        param("service_fee", SELECT_SERVICE_FEE)
                        // If authSuccess holds no value, toString yields the text "null".
                        param("isSuccess", viewModel.authSuccess.value.toString())
                    }
                }
            }
        })

        viewModel.authProcessing.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(res: Boolean?) {
                res?.let {
                    // true shows the progress dialog, false dismisses it, and a null value is
                    // ignored.
                    if(res) progressDialog.show() else progressDialog.dismiss()
                }
            }
        })
    }
}
