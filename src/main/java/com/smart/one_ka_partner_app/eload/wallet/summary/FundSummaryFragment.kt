/*
 * Shows the summary of a funding request. onCreate reads a FundDetails from the arguments bundle
 * that newInstance builds. onViewCreated then fills the inflated layout with the details and wires
 * the Done button. The order of calls matters because fundDetails is lateinit. If the fragment is
 * created without that argument, setUi throws UninitializedPropertyAccessException.
 */
package com.smart.one_ka_partner_app.eload.wallet.summary

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadWithGlide
import com.smart.one_ka_partner_app.extensions.showQrCode
import com.smart.one_ka_partner_app.models.FundDetails

class FundSummaryFragment : Fragment() {

    val TAG: String = FundSummaryFragment::class.java.simpleName

    private lateinit var fundDetails: FundDetails

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
        attachActions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fund_summary, container, false)
    }

    fun setUi() {
        // view!! is non-null here only because setUi runs from onViewCreated, after onCreateView
        // has returned the layout; calling it before that throws.
        view!!.findViewById<TextView>(R.id.lblRefNo).text = fundDetails.refNo
        view!!.findViewById<TextView>(R.id.lblChannel).text = fundDetails.paymentChannel
        view!!.findViewById<TextView>(R.id.lblAmount).text =
            fundDetails.amount.toString()

        // The logo and QR image are set only when icon and refNo are non-null, so otherwise they
        // keep whatever the layout gives them.
        fundDetails.icon?.let {
            view!!.findViewById<ImageView>(R.id.imgLogo).loadWithGlide(it, requireContext())
        }

        fundDetails.refNo?.let {
            view!!.findViewById<ImageView>(R.id.imgQr).showQrCode(it)
        }

        view!!.findViewById<ReadMoreTextView>(R.id.lblInstructions)
            .text = fundDetails.instructions
    }

    fun attachActions() {
        view!!.findViewById<Button>(R.id.btnDone)
            .setOnClickListener {
                // Start a fresh task with the navigation screen as root
                val activity = requireActivity()
                val intent = Intent(activity, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                // Besides the flags, finish() explicitly ends the activity hosting this fragment.
                activity.finish()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            // The cast throws if the key is missing or holds another type, because FundDetails is
            // non-null here.
            val details = it.getSerializable(EXTRA_FUNDING_SUMMARY) as FundDetails
            Log.d(TAG, "FUNDING $details")
            fundDetails = details
        }
    }

    companion object {
        const val EXTRA_FUNDING_SUMMARY = "FundSummaryFragment.EXTRA_FUNDING_SUMMARYEXTRA_FUNDING_SUMMARY"
        /**
         * bundleOf stores details under the key that onCreate reads back with getSerializable, so
         * both must use the same key and a Serializable value.
         */
        fun newInstance(details: FundDetails): FundSummaryFragment {
            val args = bundleOf(
                EXTRA_FUNDING_SUMMARY to details
            )
            return FundSummaryFragment().also { it.arguments = args }
        }
    }
}
