/*
 * Shows partners as rows with a logo and a name, and reports a tapped row through
 * OnSelectItemCallback. The list passed in is the adapter's own backing store: updateList replaces
 * its contents in place and then redraws every row.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadUrl
import com.smart.one_ka_partner_app.models.PaymayaPartners

class PaymayaPartnerAdapter(private val partners: MutableList<PaymayaPartners>, private val callback: OnSelectItemCallback):
    RecyclerView.Adapter<PaymayaPartnerAdapter.ViewHolder>() {

    /**
     * Views are looked up once per holder, so binding a recycled row does no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.imgPartnerIcon)
        val name = itemView.findViewById<TextView>(R.id.lblPartnerName)
        val container = itemView.findViewById<LinearLayout>(R.id.containerBiller)
    }

    interface OnSelectItemCallback{
        fun onSelect(item: PaymayaPartners)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_partner, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return partners.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val partner = partners[position]
        holder.icon.loadUrl(partner.partnerLogo.android.hdpi)
        holder.name.text = partner.name
        // The listener is replaced on every bind, so a recycled row always reports the partner it
        // currently shows.
        holder.container.setOnClickListener {
            callback.onSelect(partner)
        }
    }

    /**
     * Clears before adding so that old rows do not stay behind, and notifyDataSetChanged then
     * rebinds every visible row.
     */
    fun updateList(newDataSet:List<PaymayaPartners>){
        partners.clear()
        partners.addAll(newDataSet)
        notifyDataSetChanged()
    }


}
