/*
 * Shows a list of PrimaryListDetails in a RecyclerView, one row per entry, by inflating a row
 * layout and putting the entry's name on that row's radio button. The row count is taken from the
 * size of the list passed in.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.PrimaryListDetails

class PaymayaValidIDAdapter(private val id: List<PrimaryListDetails>) :
    RecyclerView.Adapter<PaymayaValidIDAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_paymaya_validid, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return id.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = id[position]
        holder.name.text = item.name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row layout must contain a RadioButton with the id radioButton. The lookup runs once
         * per holder, so binding only changes its text.
         */
        val name: RadioButton = itemView.findViewById(R.id.radioButton)
    }

    interface OnSelectItemCallback {
        fun onSelect(item: PrimaryListDetails)
    }
}
