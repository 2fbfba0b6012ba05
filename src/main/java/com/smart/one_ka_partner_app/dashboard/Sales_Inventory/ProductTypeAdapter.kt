/*
 * Feeds product types to a spinner-style list, showing each entry's itemProductType.type as black
 * text in the closed view and as text in the drop-down. The constructor's list is kept as
 * productTypeList and read by count, item lookup and both views, so updateList refills that list
 * in place, then notifies observers to redraw.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import com.smart.one_ka_partner_app.models.ItemProductTypeData

class ProductTypeAdapter(
    context: Context,
    private val layoutResource: Int,
    allProductTypes: MutableList<ItemProductTypeData>
) : ArrayAdapter<ItemProductTypeData>(context, layoutResource, allProductTypes), Filterable {

    /**
     * Same object as the list given to ArrayAdapter, so changes made here are also seen by the
     * base class.
     */
    private var productTypeList: MutableList<ItemProductTypeData> = allProductTypes

    fun updateList(productTypes: List<ItemProductTypeData>) {
        productTypeList.clear()
        productTypeList.addAll(productTypes)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return productTypeList.size
    }

    override fun getItem(position: Int): ItemProductTypeData? {
        return productTypeList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when given; layoutResource must inflate to a TextView at its root, or
        // the cast fails.
        var view = convertView as TextView?
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(layoutResource, parent, false) as TextView
        }
        val data = productTypeList[position]
        view.setTextColor(Color.BLACK)
        view.text = data.itemProductType.type
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base class supplies the row view, whose text is then replaced with the product type.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.text = productTypeList[position].itemProductType.type
        return view
    }

}
