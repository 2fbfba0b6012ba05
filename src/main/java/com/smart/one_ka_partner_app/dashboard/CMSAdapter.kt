/*
 * Shows a list of ConsentData entries as rows built from item_top_up_partners. Each row has a
 * title, an image that Glide loads from the entry's imgSrc, and a click area that hands the entry
 * back through OnSelectItemCallback. Rows are drawn straight from the mutable list given to the
 * constructor, and updateList and addToList change that list in place before redrawing every row.
 */
package com.smart.one_ka_partner_app.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.models.ConsentData

import java.util.Locale

/**
 * topUpPartners is held by reference, so the caller's list and the adapter's list are the same
 * object. Edits made here show in the caller's list, and the caller's own edits reach the rows
 * only after a notify call.
 */
class CMSAdapter(private val context: Context,private val topUpPartners: MutableList<ConsentData>, private val callback: OnSelectItemCallback) :
    RecyclerView.Adapter<CMSAdapter.ViewHolder>() {

    interface OnSelectItemCallback {
        fun onSelect(item: ConsentData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_top_up_partners, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return topUpPartners.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val heading = StringHelper.capitalize(
            StringBuilder().append(topUpPartners[position].details.title.replace("KAPARTNER_APP-TOP-UP_PARTNERS-", "").substring(0, 1).uppercase(Locale.getDefault())).append(topUpPartners[position].details.title.replace("KAPARTNER_APP-TOP-UP_PARTNERS-", "").substring(1).lowercase(Locale.getDefault())).toString()
        )
        // The prefix KAPARTNER_APP-TOP-UP_PARTNERS- is removed wherever it occurs in the title,
        // and a title without it is shown unchanged.
        holder.itemTitle.text = topUpPartners[position].details.title.replace("KAPARTNER_APP-TOP-UP_PARTNERS-", "")
        Glide.with(context).load(topUpPartners[position].details.imgSrc).into(holder.itemView.findViewById<ImageView>(R.id.imgTopUpPartners))
        val item = topUpPartners[position]
        // The listener is set again on every bind, replacing the one left by the row's earlier
        // item, and it reports the item captured when the row was bound.
        holder.container.setOnClickListener {
            callback.onSelect(item)
        }
    }

    fun updateList(newDataSet: List<ConsentData>) {
        topUpPartners.clear()
        topUpPartners.addAll(newDataSet)
        notifyDataSetChanged()
    }

    fun addToList(newDataSet: List<ConsentData>) {
        topUpPartners.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTitle: TextView = itemView.findViewById(R.id.TitleTopUpPartner)
        val container: LinearLayout = itemView.findViewById(R.id.LLTopUpPartners)
    }
}
