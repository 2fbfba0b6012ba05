/*
 * Binds Transaction records into rows of the item_load_paid_transactions layout and shows each one
 * as a paid load with its loaded amount. Binding follows the same steps as LoadTransactionAdapter
 * without the debt check. A tap anywhere on a row's container passes that row's transaction to
 * OnSelectItemCallback.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Transaction
import java.text.NumberFormat
import java.util.Locale

class LoadTransactionPaidAdapter(
    private val transaction: MutableList<Transaction>,
    private val callback: OnSelectItemCallback
) : RecyclerView.Adapter<LoadTransactionPaidAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_load_paid_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = transaction.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trans = transaction[position]
        holder.mobileNo.text = trans.attributes.targetMobile

        // Flexiload promos in any case are relabelled as Regular Load, with the second
        // space-separated word as the amount. "FlexiLoad 1,000" becomes "Regular Load 1000", and a
        // non-numeric word is kept as written.
        if (trans.attributes.promoName.contains("flexiload", ignoreCase = true)) {
            val desc = trans.attributes.promoName
            val desSplit = desc.split(" ")

            if (desSplit.getOrNull(1) != null) {
                try {
                    val flexLoad = desSplit[1].replace(",","").toDouble().toInt()
                    holder.description.text = "Regular Load $flexLoad"
                    holder.offerName.text = "Regular Load $flexLoad"
                } catch (e: Exception) {
                    holder.description.text = "Regular Load ${desSplit[1]}"
                    holder.offerName.text = "Regular Load ${desSplit[1]}"
                }
            }else{
                // With no second word, the description's "Flexi" and the name's "FlexiLoad" are
                // replaced case-sensitively.
                val promoDescription = trans.attributes.promoDescription
                holder.description.text = promoDescription.replace("Flexi", "Regular")
                holder.offerName.text = desc.replace("FlexiLoad", "Regular Load")
            }
        }else{
            holder.description.text = trans.attributes.promoDescription
            holder.offerName.text = trans.attributes.promoName
        }

        holder.amountPaid.text = trans.attributes.amountLoaded
        holder.amountDeducted.text = trans.attributes.amountDeducted
        holder.refNo.text = trans.attributes.refNo + "\n" + trans.attributes.paymentStatus
        holder.date.text = trans.attributes.transactionTimestamp
        holder.brand.text = trans.attributes.brand
        // The "PHP " prefix is removed so the balance can be parsed, then it is regrouped in the
        // device locale and prefixed again. Under an English locale, "PHP 2500" is displayed as
        // "PHP 2,500".
        var bal = trans.attributes.remainingBalance.replace("PHP ", "")
        val format = NumberFormat.getNumberInstance(Locale.getDefault())
        var balance = format.format(bal.toDouble())

        holder.remainingLoadBalance.text = "PHP $balance"

        // Holders are reused for other positions, so the click listener is replaced on each bind
        // to point at the transaction now shown.
        holder.container.setOnClickListener {
            callback.onSelect(trans)
        }
    }

    /**
     * Child views are found once per inflated row, so each bind only sets text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mobileNo: TextView = itemView.findViewById(R.id.lblMobileNo)
        val description: TextView = itemView.findViewById(R.id.lblPromoDescription)
        val amountPaid: TextView = itemView.findViewById(R.id.lblAmount)
        val amountDeducted: TextView = itemView.findViewById(R.id.lblDeductedAmount)
        val refNo: TextView = itemView.findViewById(R.id.lblRefNo)
        val date: TextView = itemView.findViewById(R.id.lblDate)
        val offerName: TextView = itemView.findViewById(R.id.lblOfferName)
        val brand: TextView = itemView.findViewById(R.id.lblBrand)
        val remainingLoadBalance: TextView = itemView.findViewById(R.id.lblRemainingLoadBalance)
        val container: ConstraintLayout = itemView.findViewById(R.id.containerTransaction)

    }

    /**
     * The constructor's list object is emptied and refilled, so the caller sees the new contents.
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun updateList(newDataSet: List<Transaction>) {
        transaction.clear()
        transaction.addAll(newDataSet)
        notifyDataSetChanged()
    }

    interface OnSelectItemCallback {
        fun onSelect(item: Transaction)
    }
}
