/*
 * Shows a list of label and value pairs as RecyclerView rows, one item_payment_summary row per
 * entry. The adapter keeps the list it was given and changes that same list in updateList, so any
 * caller holding the list sees the change too.
 */
package com.smart.one_ka_partner_app.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.PaymentSummaryDetails

class PaymentSummaryAdapter(private val payments: MutableList<PaymentSummaryDetails>) :
    RecyclerView.Adapter<PaymentSummaryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_payment_summary, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = payments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payment = payments[position]
        // The second view is called name, but it shows the entry's value.
        holder.label.text = payment.label
        holder.name.text = payment.value
    }

    /**
     * Clears the held list, refills it from newDataSet, then redraws every row. newDataSet must be
     * a different list from the held one, because the held list is cleared before the copy is
     * made.
     */
    fun updateList(newDataSet: MutableList<PaymentSummaryDetails>) {
        payments.clear()
        payments.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.lblPaymentLabel)
        val name: TextView = itemView.findViewById(R.id.lblPaymentName)
    }


}
