/*
 * Shows brand entries in a RecyclerView, one title per row, and reports the tapped entry through
 * OnSelectItemCallback. The adapter keeps the caller's mutable list itself rather than a copy.
 * updateList replaces that list's contents and addToList appends to it, and both then redraw every
 * row.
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
import com.smart.one_ka_partner_app.models.ItemBrandanProductData

class BrandSelectionAdapter(
    private val context: Context,
    private val brandList: MutableList<ItemBrandanProductData>,
    private val callback: OnSelectItemCallback
) : RecyclerView.Adapter<BrandSelectionAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTitle: TextView = itemView.findViewById(R.id.tvItemCatalogSelectionTitle)
        val container: LinearLayout = itemView.findViewById(R.id.llItemCatalogSelectionContainer)
        val divider: View = itemView.findViewById(R.id.vItemCatalogSelectionDivider)
    }

    interface OnSelectItemCallback {
        fun onBrandSelect(item: ItemBrandanProductData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_catalog_selection, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return brandList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = brandList[position]
        val title = model.itemBrandanProduct.name

        holder.itemTitle.text = title
        // The divider from the item_catalog_selection layout is hidden on every row, so brand rows
        // show no separator line.
        holder.divider.visibility = View.GONE
        // The listener is set again on each bind and captures the model for this position, so a
        // recycled row always reports the item it currently shows.
        holder.container.setOnClickListener {
            callback.onBrandSelect(model)
        }
    }

    /**
     * This clears the list that was passed into the constructor, so the caller's own list is
     * emptied and refilled as well.
     */
    fun updateList(newDataSet: List<ItemBrandanProductData>) {
        brandList.clear()
        brandList.addAll(newDataSet)
        notifyDataSetChanged()
    }

    /**
     * Items are appended without any duplicate check, so passing the same entries twice shows them
     * twice.
     */
    fun addToList(newDataSet: List<ItemBrandanProductData>) {
        brandList.addAll(newDataSet)
        notifyDataSetChanged()
    }

}
