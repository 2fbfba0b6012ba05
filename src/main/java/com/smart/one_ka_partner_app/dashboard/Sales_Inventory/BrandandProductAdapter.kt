/*
 * Supplies brand or product entries to a dropdown-style widget and shows each entry's name as
 * black text. productList is the list given to the ArrayAdapter superclass. For that reason,
 * count, item lookups and both view builders all read one shared list, which updateList rewrites
 * in place. The closed view is built here, and the drop-down row is built by the superclass and
 * then relabelled with the name.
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

import com.smart.one_ka_partner_app.models.ItemBrandanProductData

/**
 * productList is the same object as allProducts, so updateList changes the caller's list in
 * place.
 */
class BrandandProductAdapter (context: Context, private val layoutResource: Int, allProducts: MutableList<ItemBrandanProductData>)
        : ArrayAdapter<ItemBrandanProductData>(context, layoutResource, allProducts), Filterable {

    private var productList = allProducts


    fun updateList(products: List<ItemBrandanProductData>){
        productList.clear()
        productList.addAll(products)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return productList.size
    }

    override fun getItem(position: Int): ItemBrandanProductData {
        return productList.get(index = position)
    }

    /**
     * Ids are simply positions, so an id stays with a slot and does not follow an item after
     * updateList replaces or reorders entries.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // The layout's root must be a TextView, because both the recycled view and a freshly
        // inflated one are cast to TextView, and any other root throws ClassCastException.
        var view: TextView? = view as TextView?
        if (view == null){
            // Inflate view
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false)  as TextView
        }
        val product = productList[position]
        view.setTextColor(Color.BLACK)
        view.text = product.itemBrandanProduct.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The superclass builds and fills the drop-down row from the same layout. The text is then
        // replaced with the entry's name, so the open list matches the closed view.
        var view = super.getDropDownView(position, convertView, parent)
        view = view as TextView
        view.text = productList[position].itemBrandanProduct.name
        return view
    }
}
