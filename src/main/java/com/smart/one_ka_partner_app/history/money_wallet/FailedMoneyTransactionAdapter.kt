/*
 * Binds a mutable list of failed money wallet transactions to RecyclerView rows, filling in each
 * row's amount, title, IDs and dates. The adapter reads the list passed to its constructor
 * directly. updateList therefore refills that same list in place and then redraws every row. A tap
 * on a row's container passes the bound transaction to the caller's OnSelectItemCallback.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.MoneyWalletTransaction

import java.text.NumberFormat
import java.util.Locale

class FailedMoneyTransactionAdapter(
    private val walletTransaction : MutableList<MoneyWalletTransaction>,
    private val callback : OnSelectItemCallback ): RecyclerView.Adapter<FailedMoneyTransactionAdapter.ViewHolder>() {
    /**
     * Receives the transaction whose row was tapped. The adapter does nothing else with the click.
     */
    interface OnSelectItemCallback {
        fun onSelect(item: MoneyWalletTransaction)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder( LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_failed_transactions, parent, false))
    }

    override fun getItemCount():Int{
        return walletTransaction.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = walletTransaction[position]
        // The amount is converted to a double and grouped by the device locale, so 1500 shows as
        // "1,500" under an English locale.
        val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
        val amount = formatter.format(transaction.attributes.amount.toDouble())

        holder.walletTransAmount.text =  "\u20B1" + " $amount"

        val transactionType = transaction.attributes.txnType.replace("_"," ")
        // Only add_money_wallet and buy_smart_load rows show the transaction ID and reference
        // number. Every other type clears both fields, so a recycled holder cannot keep text from
        // an earlier row.
        if (transaction.attributes.txnType == "add_money_wallet"){
            holder.walletTransID.text =  transaction.attributes.transactionId
            holder.walletTransRefNo.text =transaction.attributes.paymayaRefNo
        }
        if(transaction.attributes.txnType == "buy_smart_load"){
            holder.walletTransID.text =  transaction.attributes.transactionId
            holder.walletTransRefNo.text = transaction.attributes.paymayaRefNo

        } else if (transaction.attributes.txnType != "add_money_wallet") {
            holder.walletTransID.text = ""
            holder.walletTransRefNo.text = ""
        }
        // First letter upper case, the rest lower case
        holder.walletTitle.text  =   "${transactionType.substring(0, 1).toUpperCase()}${transactionType.substring(1).toLowerCase()}"
        holder.walletTransDateTime.text = transaction.attributes.DateTime

        holder.TxtDate.text = transaction.attributes.DateTime
        holder.TxtReceiver.text = transaction.attributes.min


        // Each bind replaces the listener with one that captures this position's transaction, so a
        // tap reports the row currently shown.
        holder.container.setOnClickListener {
            callback.onSelect(transaction)
        }

    }
    /**
     * The constructor's list is cleared and refilled, so any caller sharing it sees the change.
     * Passing that same list as newDataSet empties it before the copy, leaving no rows.
     */
    fun updateList(newDataSet: List<MoneyWalletTransaction>) {
        walletTransaction.clear() // Clear the old data
        walletTransaction.addAll(newDataSet) // Add the new data
        notifyDataSetChanged() // Notify the adapter that the data has changed
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets text and
     * listeners.
     */
    class ViewHolder (itemView: View): RecyclerView.ViewHolder(itemView){
        val mContext: Context? = null
        lateinit var updatePaymentDialog: MaterialDialog
        val walletTitle = itemView.findViewById<TextView>(R.id.lblWalletTitle)
        val walletTransAmount = itemView.findViewById<TextView>(R.id.lblwalletTransAmount)
        val walletTransID = itemView.findViewById<TextView>(R.id.lblWalletTransID)
        val walletTransRefNo = itemView.findViewById<TextView>(R.id.lblWalletTransRefNo)
        val walletTransDateTime = itemView.findViewById<TextView>(R.id.lblWalletTransDateTime)
        val TxtDate = itemView.findViewById<TextView>(R.id.lblTextDate)
        val TxtTime = itemView.findViewById<TextView>(R.id.lblTextTime)
        val container = itemView.findViewById<LinearLayout>(R.id.containerTransaction)
        val TxtReceiver = itemView.findViewById<TextView>(R.id.lblReceiver)

    }
}
