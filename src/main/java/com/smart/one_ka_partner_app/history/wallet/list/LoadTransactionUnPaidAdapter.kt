/*
 * Shows unpaid load transactions as RecyclerView rows built from item_load_unpaid_transactions,
 * turning flexiload promo names into "Regular Load" labels and formatting the remaining balance
 * with the device locale's digit grouping. The adapter keeps a reference to the list passed to its
 * constructor, so updateList clears and refills that same list object. Both the pay button and the
 * see-other-details button pass the bound Transaction to the same OnSelectItemCallback, so the
 * receiver cannot tell which one was tapped.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Transaction
import java.text.NumberFormat
import java.util.Locale

class LoadTransactionUnPaidAdapter(private val transaction: MutableList<Transaction>, private val callback: OnSelectItemCallback) : RecyclerView.Adapter<LoadTransactionUnPaidAdapter.ViewHolder>(){
    /**
     * Looks up each child view once, when the row is inflated, so that binding a recycled row does
     * not repeat the findViewById calls.
     */
    class ViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {
        val mContext: Context? = null
        lateinit var updatePaymentDialog: MaterialDialog
        val mobileNo: TextView = itemView.findViewById(R.id.lblMobileNo)
        val description: TextView = itemView.findViewById(R.id.lblPromoDescription)
        val amountUnpaid: TextView = itemView.findViewById(R.id.lblAmount)
        val amountDeducted: TextView = itemView.findViewById(R.id.lblDeductedAmount)
        val refNo: TextView = itemView.findViewById(R.id.lblRefNo)
        val date: TextView = itemView.findViewById(R.id.lblDate)
        val offerName: TextView = itemView.findViewById(R.id.lblOfferName)
        val brand: TextView = itemView.findViewById(R.id.lblBrand)
        val remainingLoadBalance: TextView = itemView.findViewById(R.id.lblRemainingLoadBalance)
        val container: ConstraintLayout = itemView.findViewById(R.id.containerTransaction)
        val payBtn: LinearLayout = itemView.findViewById(R.id.payBtn)
        val seeOtherDetails: LinearLayout = itemView.findViewById(R.id.llBtnSeeOtherDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadTransactionUnPaidAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_load_unpaid_transactions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transaction.size
    }

    override fun onBindViewHolder(holder: LoadTransactionUnPaidAdapter.ViewHolder, position: Int) {
        val currentTransaction = transaction[position]
        holder.mobileNo.text = currentTransaction.attributes.targetMobile
        
        // The match ignores case, so "FLEXILOAD" and "FlexiLoad" both enter this branch; for
        // example "FlexiLoad 1,500" splits into ["FlexiLoad", "1,500"] and becomes "Regular Load
        // 1500".
        if(currentTransaction.attributes.promoName.contains("flexiload", true)){
            // flexiload promos are shown as a regular load, using the amount from the second word of the promo name
            val promoName = currentTransaction.attributes.promoName
            val splitLoadName = promoName.split(" ")

            // A promo name with a single word, such as "FlexiLoad", has no second element and
            // takes the else branch.
            if(splitLoadName.getOrNull(1) != null){
                try{
                    // Converting to Double and then to Int truncates any fraction, so "99.50" is
                    // shown as 99.
                    val rawAmount = splitLoadName[1].replace(",", "").toDouble().toInt()
                    holder.description.text = "Regular Load $rawAmount"
                    holder.offerName.text = "Regular Load $rawAmount"
                }catch (ex: Exception){
                    // A second word that is not numeric lands here, and every word after the first
                    // is kept, so "Flexiload Promo Max" becomes "Regular Load Promo Max".
                    holder.description.text = "Regular Load ${splitLoadName.drop(1).joinToString(" ")}"
                    holder.offerName.text = "Regular Load ${splitLoadName.drop(1).joinToString(" ")}"
                }
            } else{
                // Unlike the contains check above, these replacements are case-sensitive, so a
                // name spelled "flexiload" in lower case is shown unchanged.
                holder.description.text = currentTransaction.attributes.promoDescription.replace("Flexi", "Regular")
                holder.offerName.text = promoName.replace("FlexiLoad", "Regular Load")
            }
        }
        else {
            holder.description.text = currentTransaction.attributes.promoDescription
            holder.offerName.text = currentTransaction.attributes.promoName
        }

        holder.amountUnpaid.text = currentTransaction.attributes.debtRemaining
        holder.amountDeducted.text = currentTransaction.attributes.amountDeducted
        holder.refNo.text = currentTransaction.attributes.refNo
        holder.date.text = currentTransaction.attributes.transactionTimestamp
        holder.brand.text = currentTransaction.attributes.brand

        // Only the exact prefix "PHP " with its space is removed; the rest must parse as a Double,
        // for example "PHP 1234.5" gives 1234.5.
        val stripRemainingLoadBalAmount = currentTransaction.attributes.remainingBalance.replace("PHP ", "")


        // Uses the default locale's grouping and decimal symbols, so 1234.5 shows as "1,234.5" in
        // a US English locale; the prefix is added back on the next line.
        val remainingBalanceWithComma = NumberFormat.getNumberInstance(
            Locale.getDefault()).format(stripRemainingLoadBalAmount.toDouble()
        )
        holder.remainingLoadBalance.text = "PHP $remainingBalanceWithComma"

        // The lambda captures the transaction bound at this position, and each rebind sets a new
        // listener, so a recycled row always reports its current item.
        holder.payBtn.setOnClickListener {
            callback.onSelect(currentTransaction)
        }

        holder.seeOtherDetails.setOnClickListener {
            callback.onSelect(currentTransaction)
        }

    }


    /**
     * Replaces the contents in place, and notifyDataSetChanged then rebinds every visible row
     * without per-item animations.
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
