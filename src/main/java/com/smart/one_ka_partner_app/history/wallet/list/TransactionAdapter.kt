/*
 * Shows wallet transactions as RecyclerView rows with the biller name and the amount, colouring
 * the amount by the transaction's status and type. Tapping a row passes its Transaction to
 * OnSelectItemCallback and then hides the tab layout held in WalletBaseActivity.WalletTab.
 * updateList replaces the backing list, while addToList appends to it; both then rebind every row
 * through notifyDataSetChanged.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.history.wallet.WalletBaseActivity
import com.smart.one_ka_partner_app.models.Transaction

class TransactionAdapter(private val transaction: MutableList<Transaction>,private val callback: OnSelectItemCallback): RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.lblTransactionTitle)
        val amount: TextView = itemView.findViewById(R.id.lblTransactionAmount)
        val container: ConstraintLayout = itemView.findViewById(R.id.containerTransaction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transaction.size
    }

    override fun onBindViewHolder(holder: TransactionAdapter.ViewHolder, position: Int) {
        val currentTransaction = transaction[position]
        holder.title.text = currentTransaction.attributes.biller
        holder.amount.text = currentTransaction.attributes.amount


        // Success, paid and approved share one colour for credit and another for debit, and
        // pending uses a single colour for both types. Any other status gets the fallback colour.
        // A known status paired with a type other than credit or debit sets no colour, so the row
        // keeps whatever colour its recycled view last had.
        when(currentTransaction.attributes.status) {
            "success" -> {
                when(currentTransaction.attributes.transactionType) {
                    "credit" -> holder.amount.setTextColor(Color.parseColor("#FF00A259"))
                    "debit" -> holder.amount.setTextColor(Color.parseColor("#FFFC0000"))
                }
            }
            "pending" -> {
                when(currentTransaction.attributes.transactionType) {
                    "credit" -> holder.amount.setTextColor(Color.parseColor("#ED7700"))
                    "debit" -> holder.amount.setTextColor(Color.parseColor("#ED7700"))
                }
            }
            "paid" -> {
                when(currentTransaction.attributes.transactionType) {
                    "credit" -> holder.amount.setTextColor(Color.parseColor("#FF00A259"))
                    "debit" -> holder.amount.setTextColor(Color.parseColor("#FFFC0000"))
                }
            }

            "approved" -> {
                when(currentTransaction.attributes.transactionType) {
                    "credit" -> holder.amount.setTextColor(Color.parseColor("#FF00A259"))
                    "debit" -> holder.amount.setTextColor(Color.parseColor("#FFFC0000"))
                }
            }
            else -> holder.amount.setTextColor(Color.parseColor("#bababa"))
        }
        // The callback runs before the tab is hidden. WalletTab.tabLayout must be set before any
        // row is tapped, because the !! throws when it is null.
        holder.container.setOnClickListener {
            callback.onSelect(currentTransaction)
            WalletBaseActivity.WalletTab.tabLayout!!.visibility = View.GONE
        }

    }

    fun updateList(newDataSet: List<Transaction>) {
        transaction.clear()
        transaction.addAll(newDataSet)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing and without removing duplicates, so a transaction already in the
     * list appears twice.
     */
    fun addToList(newDataSet: List<Transaction>){
        transaction.addAll(newDataSet)
        notifyDataSetChanged()
    }

    interface OnSelectItemCallback {
        fun onSelect(item: Transaction)
    }
}
