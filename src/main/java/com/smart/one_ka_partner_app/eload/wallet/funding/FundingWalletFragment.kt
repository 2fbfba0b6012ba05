/*
 * Collects an amount for the funding category handed in through newInstance, requests a fund
 * summary from FundingWalletViewModel and then opens FundSummaryFragment. onCreate reads the
 * category and subscribes to the view model's LiveData, and onViewCreated shows the instruction,
 * wires Next and builds the progress dialog. Next parses the amount and calls generateFundSummary.
 * The fund observer then combines the returned reference number with the category and that amount
 * before navigating, while isLoading drives the dialog and message shows a toast.
 */
package com.smart.one_ka_partner_app.eload.wallet.funding

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.eload.wallet.summary.FundSummaryFragment
import com.smart.one_ka_partner_app.models.FundCategory
import com.smart.one_ka_partner_app.models.FundDetail
import com.smart.one_ka_partner_app.models.FundDetails

class FundingWalletFragment : Fragment() {

    val TAG: String = FundingWalletFragment::class.java.simpleName

    private lateinit var viewModel: FundingWalletViewModel


    private lateinit var fundCategory: FundCategory
    private lateinit var progressDialog: MaterialDialog
    /**
     * Amount text as of the last Next press; the fund observer parses it again when the result
     * arrives.
     */
    private var amount : String = ""

    companion object {
        const val EXTRA_FUNDING_WALLET = "FundingWalletFragment.EXTRA_FUNDING_WALLET"

        fun newInstance(category: FundCategory) = FundingWalletFragment().apply {
            arguments = bundleOf(EXTRA_FUNDING_WALLET to category)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FundingWalletViewModel::class.java)
        arguments?.let {
            // Set only when arguments exist, so the fragment must be created through newInstance
            // or initUi fails on fundCategory.
            fundCategory = it.getSerializable(EXTRA_FUNDING_WALLET) as FundCategory
            Log.d(TAG, "FUNDING $fundCategory")
        }
        // Observers are owned by the fragment and receive values only once it is started, which is
        // after onViewCreated has built progressDialog.
        subscribeUi()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet_funding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        attachActions()
        setDialog()
    }

    fun initUi() {
        view!!.findViewById<TextView>(R.id.lblInstructions).text = fundCategory.instruction
    }

    fun attachActions() {
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {
            amount = view!!.findViewById<EditText>(R.id.txtWalletAmount).text.toString()
            // For example "12.50" parses to 12.5 and sends the request, while "" or "abc" give
            // null and only mark the field with an error.
            if(amount.toDoubleOrNull() != null) {
                viewModel.generateFundSummary(
                    FundDetail(
                        amount.toDouble(),
                        fundCategory.id,
                        fundCategory.title
                    )
                )
            } else {
                view!!.findViewById<EditText>(R.id.txtWalletAmount).error = "Field required"
            }
        }
    }

    fun subscribeUi() {
        viewModel.message.observe(this, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })
        viewModel.isLoading.observe(this, Observer {
            if(it) progressDialog.show() else progressDialog.dismiss()
        })
        viewModel.fund.observe(this, Observer {
            Log.d(TAG, "Fund Detail $it")
                // Skips navigation if the stored text does not parse, such as the initial empty
                // string.
                val fundAmount = amount.toDoubleOrNull() ?: return@Observer
                val details = FundDetails(
                    it.refNo,
                    fundCategory.title,
                    fundAmount,
                    fundCategory.instruction,
                    fundCategory.icon,
                    fundCategory.title
                )
                // Adds the swap to the back stack so that pressing back returns to this entry
                // screen.
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.container_fund_wallet, FundSummaryFragment.newInstance(details)).addToBackStack(null).commit()
            })
    }

    private fun setDialog() {
        // Indeterminate and not cancelable, so only isLoading turning false hides it.
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Verifying you request")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
