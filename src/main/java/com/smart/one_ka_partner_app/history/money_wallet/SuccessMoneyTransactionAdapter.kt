/*
 * Shows money-wallet transactions in a RecyclerView and reports taps through OnSelectItemCallback.
 * The adapter keeps the MutableList it was given and reads it directly in getItemCount and
 * onBindViewHolder. updateList replaces that list's contents in place and redraws every row. Each
 * bind formats the amount, derives a readable title from txnType, and fills the ID and reference
 * fields only for certain transaction types.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.MoneyWalletTransaction

import java.text.NumberFormat
import java.util.Locale

/**
 * walletTransaction is the same list object the caller passed in, so updateList's clear and addAll
 * also change the caller's list.
 */
class SuccessMoneyTransactionAdapter(
    private val walletTransaction: MutableList<MoneyWalletTransaction>,
    private val callback: OnSelectItemCallback
) : RecyclerView.Adapter<SuccessMoneyTransactionAdapter.ViewHolder>() {

    /**
     * Implemented by the host screen. It receives the transaction bound to the row that was
     * tapped.
     */
    interface OnSelectItemCallback {
        fun onSelect(item: MoneyWalletTransaction)
    }

    /**
     * Looks up each child view once per inflated row, so binding only has to set text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val walletTitle: TextView = itemView.findViewById(R.id.lblWalletTitle)
        val walletTransAmount: TextView = itemView.findViewById(R.id.lblwalletTransAmount)
        val walletTransID: TextView = itemView.findViewById(R.id.lblWalletTransID)
        val walletTransRefNo: TextView = itemView.findViewById(R.id.lblWalletTransRefNo)
        val walletTransDateTime: TextView = itemView.findViewById(R.id.lblWalletTransDateTime)
        val TxtDate: TextView = itemView.findViewById(R.id.lblTextDate)
        val TxtTime: TextView = itemView.findViewById(R.id.lblTextTime)
        val container: LinearLayout = itemView.findViewById(R.id.containerTransaction)
        val TxtReceiver: TextView = itemView.findViewById(R.id.lblReceiver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_success_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = walletTransaction.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = walletTransaction[position]

        val amount = NumberFormat.getNumberInstance(Locale.getDefault()).format(transaction.attributes.amount.toDouble())
        holder.walletTransAmount.text = "₱ $amount"

        // Title: underscores become spaces, first letter upper case, the rest lower case
        val title = transaction.attributes.txnType.replace("_", " ").let {
            // Example: "buy_smart_load" becomes "buy smart load" and then "Buy smart load".
            it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1).lowercase(Locale.getDefault())
        }

        val transactionType = transaction.attributes.txnType

        // Rows are recycled, so both fields are blanked first. Otherwise a row of another type
        // would keep the ID and reference from an earlier bind.
        holder.walletTransID.text = ""
        holder.walletTransRefNo.text = ""

        // Only these two txnType values show transactionId and paymayaRefNo. Every other type
        // leaves both fields empty.
        if (transactionType == "add_money_wallet") {
            holder.walletTransID.text = transaction.attributes.transactionId
            holder.walletTransRefNo.text = transaction.attributes.paymayaRefNo
        }

        if (transactionType == "buy_smart_load") {
            holder.walletTransID.text = transaction.attributes.transactionId
            holder.walletTransRefNo.text = transaction.attributes.paymayaRefNo
        }

        holder.walletTitle.text = title
        // The same DateTime string goes to both walletTransDateTime and TxtDate without
        // reformatting.
        holder.walletTransDateTime.text = transaction.attributes.DateTime
        holder.TxtDate.text = transaction.attributes.DateTime
        holder.TxtReceiver.text = transaction.attributes.min

        // Each bind sets a new listener that captures this bind's transaction, so a tap reports
        // the item the row currently shows.
        holder.container.setOnClickListener {
            callback.onSelect(transaction)
        }
    }

    /**
     * Redraws every row with notifyDataSetChanged, since no per-item difference is computed.
     */
    fun updateList(newDataSet: List<MoneyWalletTransaction>) {
        walletTransaction.clear()
        walletTransaction.addAll(newDataSet)
        notifyDataSetChanged()
    }
}
