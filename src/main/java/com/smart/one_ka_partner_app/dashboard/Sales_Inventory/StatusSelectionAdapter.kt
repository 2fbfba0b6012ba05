/*
 * Shows status strings in a RecyclerView, one row per string using the catalog selection row
 * layout with its divider hidden, and reports the string of a tapped row through
 * OnSelectItemCallback. The adapter keeps and changes the very list it was given, so updateList
 * and addToList also change the caller's list, and both redraw every row.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R

class StatusSelectionAdapter(
    private val context: Context,
    private val statusList: MutableList<String>,
    private val callback: OnSelectItemCallback
) : RecyclerView.Adapter<StatusSelectionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catalog_selection, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return statusList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = statusList.get(position)
        holder.itemTitle.text = status
        holder.divider.visibility = View.GONE

        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener captures the string bound at this moment, and each rebind of a
                // recycled holder replaces it with the new row's string.
                callback.onStatusSelect(status)
            }
        })
    }

    /**
     * Replaces the contents in place; an empty newDataSet leaves an empty list and no rows.
     */
    fun updateList(newDataSet: List<String>) {
        statusList.clear()
        statusList.addAll(newDataSet)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows; duplicate strings are kept as separate rows.
     */
    fun addToList(newDataSet: List<String>) {
        statusList.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTitle = itemView.findViewById<TextView>(R.id.tvItemCatalogSelectionTitle)
        val container = itemView.findViewById<LinearLayout>(R.id.llItemCatalogSelectionContainer)
        val divider = itemView.findViewById<View>(R.id.vItemCatalogSelectionDivider)
    }

    interface OnSelectItemCallback {
        fun onStatusSelect(item: String)
    }
}
