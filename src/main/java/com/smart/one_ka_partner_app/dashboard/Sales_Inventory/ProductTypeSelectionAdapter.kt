package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ItemProductTypeData

//This class handles the display of a list of product types.
// It manages the layout and item click events for the product types.
class ProductTypeSelectionAdapter(private val context:Context,private val productTypeList:MutableList<ItemProductTypeData>,private val callback:OnSelectItemCallback):RecyclerView.Adapter<ProductTypeSelectionAdapter.ViewHolder>(){
    //updateList() replaces old data with new data completely.
    //addToList() adds new items to existing list.
    //In both cases we call notifyDataSetChanged() to tell RecyclerView that the list has changed and it needs to refresh the display.
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * These ids must exist in item_catalog_selection, or these non-null properties throw
         * NullPointerException when the holder is created.
         */
        val itemTitle:TextView= itemView.findViewById(R.id.tvItemCatalogSelectionTitle)
        val container:LinearLayout= itemView.findViewById(R.id.llItemCatalogSelectionContainer)
        val divider:View=itemView.findViewById(R.id.vItemCatalogSelectionDivider)
    }
//inflates the item layout and creates a new ViewHolder for it
    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_catalog_selection,parent,false))
    }
    override fun getItemCount(): Int {
        return productTypeList.size
    }
    override fun onBindViewHolder(holder:ViewHolder, position:Int){
        val productType = productTypeList[position]
        val type = productType.itemProductType.type
        holder.itemTitle.text = type
        holder.divider.visibility = View.GONE

        // The listener captures the item bound at this position. Rebinding a recycled row replaces
        // it, so a click always reports the row's current item.
        holder.container.setOnClickListener {
            //click item callback
            callback.onProductTypeSelect(productType)
        }

    }
    /**
     * This clears the caller's list in place, so passing that same list leaves it empty.
     */
    fun updateList(newDataSet:List<ItemProductTypeData>){
        productTypeList.clear()
        productTypeList.addAll(newDataSet)
        notifyDataSetChanged()
    }
    /**
     * Items are appended without removing duplicates, and every row is refreshed, not just the new
     * ones.
     */
    fun addToList(newDataSet:List<ItemProductTypeData>){
        productTypeList.addAll(newDataSet)
        notifyDataSetChanged()
    }
    interface OnSelectItemCallback {
        fun onProductTypeSelect(item:ItemProductTypeData)
    }
}
