/*
 * Binds a list of Transaction records into RecyclerView rows inflated from item_load_transactions.
 * onBindViewHolder fills each row's cached views from the transaction's attributes. It picks a
 * paid or unpaid look from the parsed remaining debt and relabels flexiload promos. The adapter
 * keeps the caller's mutable list, which updateList refills in place, and taps on an unpaid row's
 * details button go to OnSelectItemCallback.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Transaction
import java.text.NumberFormat
import java.util.Locale

class LoadTransactionAdapter(private val transaction: MutableList<Transaction>,
                             private val callback: OnSelectItemCallback
) :
    RecyclerView.Adapter<LoadTransactionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_load_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int  = transaction.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trans = transaction[position]
        holder.mobileNo.text = trans.attributes.targetMobile

        // Strip the currency prefix, separators and spaces so the remaining debt can be parsed
        val amountDebt = trans.attributes.debtRemaining
            .replace("PHP","")
            .replace(",","")
            .replace(" ","")

        // A debt of zero or less counts as paid: the row shows the loaded amount and hides the
        // details button, while any positive debt is shown in red. For example, "PHP 1,250.00"
        // becomes "1250.00", parses to 1250.0 and takes the unpaid branch.
        if (amountDebt.trim().toDouble() <= 0) {
            holder.amountTitle.setTextColor(holder.itemView.resources.getColor(R.color.colorPrimary))
            holder.amountTitle.text = "Amount Paid:"
            holder.amount.text = trans.attributes.amountLoaded
            holder.seeOtherDetails.visibility = View.GONE
        }else{
            holder.amountTitle.setTextColor(holder.itemView.resources.getColor(R.color.text_red))
            holder.amountTitle.text = "Unpaid:"
            holder.amount.text = trans.attributes.debtRemaining
            holder.seeOtherDetails.visibility = View.VISIBLE
        }

        // Promo names containing flexiload in any case are relabelled as Regular Load. A second
        // space-separated word is read as the amount: "FlexiLoad 1,000" gives "1000", then 1000.0,
        // then 1000, so the label is "Regular Load 1000". If that word is not a number, it is
        // shown unchanged.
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
                // With no second word, "Flexi" and "FlexiLoad" are replaced case-sensitively, so
                // other spellings stay as they are.
                val promoDescription = trans.attributes.promoDescription
                holder.description.text = promoDescription.replace("Flexi", "Regular")
                holder.offerName.text = desc.replace("FlexiLoad", "Regular Load")
            }
        }else{
            holder.description.text = trans.attributes.promoDescription
            holder.offerName.text = trans.attributes.promoName
        }

        holder.amountDeducted.text = trans.attributes.amountDeducted
        holder.refNo.text = trans.attributes.refNo + "\n" + trans.attributes.paymentStatus
        holder.date.text = trans.attributes.transactionTimestamp
        holder.brand.text = trans.attributes.brand
        // The "PHP " prefix is stripped, and the number is parsed and regrouped with the device
        // locale's format. Under an English locale, "PHP 1500.5" is shown as "PHP 1,500.5".
        var bal = trans.attributes.remainingBalance.replace("PHP ", "")
        val format = NumberFormat.getNumberInstance(Locale.getDefault())
        var balance = format.format(bal.toDouble())

        holder.remainingLoadBalance.text = "PHP $balance"
        // Holders are recycled, so the listener is rebound on every bind to capture the current
        // transaction.
        holder.seeOtherDetails.setOnClickListener { callback.onSelect(trans) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mobileNo: TextView = itemView.findViewById(R.id.lblMobileNo)
        val description: TextView = itemView.findViewById(R.id.lblPromoDescription)
        val amountTitle: TextView = itemView.findViewById(R.id.lblAmountTitle)
        val amount: TextView = itemView.findViewById(R.id.lblAmount)
        val amountDeducted: TextView = itemView.findViewById(R.id.lblDeductedAmount)
        val refNo: TextView = itemView.findViewById(R.id.lblRefNo)
        val date: TextView = itemView.findViewById(R.id.lblDate)
        val offerName: TextView = itemView.findViewById(R.id.lblOfferName)
        val brand: TextView = itemView.findViewById(R.id.lblBrand)
        val remainingLoadBalance: TextView = itemView.findViewById(R.id.lblRemainingLoadBalance)
        val container: ConstraintLayout = itemView.findViewById(R.id.containerTransaction)
        val seeOtherDetails : LinearLayout = itemView.findViewById(R.id.llBtnSeeOtherDetails)
    }

    /**
     * This clears and refills the very list object given to the constructor, so the caller's list
     * changes too. All rows are then redrawn.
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
