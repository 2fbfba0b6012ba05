/*
 * Shows the detail of one wallet transaction: newInstance packs the Transaction into the fragment
 * arguments, onCreate unpacks it, and onViewCreated fills the inflated layout from its attributes.
 * The transaction date is converted from a UTC timestamp into a readable local time. The status
 * and amount labels are coloured by status and by credit or debit. The fragment has to be created
 * through newInstance, since transaction is lateinit and is only assigned when arguments exist.
 */
package com.smart.one_ka_partner_app.history.wallet.item

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadWithGlide
import com.smart.one_ka_partner_app.models.Transaction

import java.text.SimpleDateFormat
import java.util.TimeZone

class WalletTransactionHistoryItemFragment: Fragment() {

    val TAG = WalletTransactionHistoryItemFragment::class.java.simpleName

    private lateinit var transaction: Transaction

    companion object {
        const val EXTRA_TRANSACTION_HISTORY = "WalletTransactionHistoryItemFragment.EXTRA_TRANSACTION_HISTORY"

        /**
         * The Transaction is stored under EXTRA_TRANSACTION_HISTORY, and onCreate reads it back
         * with getSerializable, so it must be placed in the bundle as a Serializable.
         */
        fun newInstance(transaction: Transaction) = WalletTransactionHistoryItemFragment().apply {
            arguments =  bundleOf(
                EXTRA_TRANSACTION_HISTORY to transaction
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, transaction stays unassigned and the first access in initializeUi
        // throws UninitializedPropertyAccessException.
        arguments?.let {
            transaction = it.getSerializable(EXTRA_TRANSACTION_HISTORY) as Transaction
            Log.d(TAG, "TRANSACTION " + transaction)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet_transaction_history_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView because initializeUi finds views through
        // requireView, which only succeeds once onCreateView has returned the view.
        initializeUi()


    }

    fun initializeUi() {
            // The quoted 'Z' matches a literal Z, so the parser's zone is set to UTC explicitly.
            // Input in any other shape makes parse throw ParseException.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // sdfFinal uses the device's default zone and locale, so the parsed UTC instant is
            // shifted for display: 14:05 UTC on a device set to UTC+8 shows as 10:05 PM.
            val sdfFinal = SimpleDateFormat("MMM dd, yyyy hh:mm a")
            val dtFinal = sdfFinal.format(sdf.parse(transaction.attributes.transactionDate))

            requireView().findViewById<TextView>(R.id.lblTitle).text = transaction.attributes.biller
            requireView().findViewById<TextView>(R.id.lblAccountNo).text = transaction.attributes.accountNumber
            requireView().findViewById<TextView>(R.id.lblDate).text = dtFinal
            requireView().findViewById<TextView>(R.id.lblRefNo).text = transaction.attributes.paymentReferenceNo
            requireView().findViewById<TextView>(R.id.lblAmount).text = transaction.attributes.amount
            // A null fee shows a fixed zero amount instead of an empty label.
            requireView().findViewById<TextView>(R.id.lblOtherFees).text = transaction.attributes.otherFees ?: "PHP 0.00"

            requireView().findViewById<TextView>(R.id.lblCommission).text = transaction.attributes.commission
            requireView().findViewById<TextView>(R.id.lblAmountDeducted).text = transaction.attributes.total

            requireView().findViewById<TextView>(R.id.lblMobileNo).text = transaction.attributes.customerPhone
            // Only the displayed text is capitalized, so pending shows as Pending. The when below
            // still compares the raw value, and its matching is case-sensitive.
            requireView().findViewById<TextView>(R.id.lblStatus).text = transaction.attributes.status.capitalize()

            // Without a logo, the ImageView keeps whatever the layout gives it.
            if(transaction.attributes.logo != null) {
                requireView().findViewById<ImageView>(R.id.imgLogo).loadWithGlide(transaction.attributes.logo!!, requireContext())
            }


            // Status and amount colours depend on the status and on credit/debit
            when (transaction.attributes.status) {

                ("pending") -> {
                    // Pending is the only case that colours the amount regardless of transaction
                    // type.
                    requireView().findViewById<TextView>(R.id.lblStatus).setTextColor(Color.parseColor("#ED7700"))
                    requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#ED7700"))
                }
                ("success") -> {
                    // success, paid and approved colour the status the same way. The amount takes
                    // the status colour for credit and a different one for debit, and keeps its
                    // layout colour for any other transaction type.
                    requireView().findViewById<TextView>(R.id.lblStatus).setTextColor(Color.parseColor("#FF00A259"))

                    when(transaction.attributes.transactionType){
                        ("credit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FF00A259")) }
                        ("debit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FFFC0000")) }
                    }

                }
                ("paid") -> {
                requireView().findViewById<TextView>(R.id.lblStatus).setTextColor(Color.parseColor("#FF00A259"))

                when(transaction.attributes.transactionType){
                ("credit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FF00A259")) }
                ("debit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FFFC0000")) }
            }

            }
                ("approved") -> {
                // Any status outside these four cases leaves both labels in their layout colours.
                requireView().findViewById<TextView>(R.id.lblStatus).setTextColor(Color.parseColor("#FF00A259"))

                when(transaction.attributes.transactionType){
                ("credit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FF00A259")) }
                ("debit") -> { requireView().findViewById<TextView>(R.id.lblAmount).setTextColor(Color.parseColor("#FFFC0000")) }
            }
            }
            else -> {}
            }


    }
}
