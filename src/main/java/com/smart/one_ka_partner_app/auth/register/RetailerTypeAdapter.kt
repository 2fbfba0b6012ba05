/*
 * Backs a spinner of retailer types with an ArrayAdapter that keeps its own reference to the list
 * given to the base class. updateList refills that list in place and notifies, so getCount,
 * getItem and both view methods read the new contents.
 */
package com.smart.one_ka_partner_app.auth.register

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import com.smart.one_ka_partner_app.models.RetailerTypeData

class RetailerTypeAdapter(
            context: Context,
            private val layoutResource: Int,
            allRetailerTypes: MutableList<RetailerTypeData>)
    : ArrayAdapter<RetailerTypeData>(context, layoutResource, allRetailerTypes), Filterable {
    /**
     * The same object as the list passed to ArrayAdapter, so updateList also changes the caller's
     * list.
     */
    private var retailerTypeList: MutableList<RetailerTypeData> = allRetailerTypes

    fun updateList(retailerTypes: List<RetailerTypeData>) {
        retailerTypeList.clear()
        retailerTypeList.addAll(retailerTypes)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return retailerTypeList.size
    }

    override fun getItem(position: Int): RetailerTypeData {
        return retailerTypeList[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is just the position, so ids are not stable across updateList calls.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when it is a TextView; otherwise it inflates layoutResource, whose
        // root must be a TextView or the cast throws.
        val view: TextView = convertView as? TextView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false) as TextView
        val item = retailerTypeList[position]
        view.setTextColor(Color.BLACK)
        view.text = item.retailerType.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base class supplies the drop-down view; only its text is replaced from
        // retailerTypeList.
        val dropDownView = super.getDropDownView(position, convertView, parent) as TextView
        dropDownView.text = retailerTypeList[position].retailerType.name
        return dropDownView
    }
}
