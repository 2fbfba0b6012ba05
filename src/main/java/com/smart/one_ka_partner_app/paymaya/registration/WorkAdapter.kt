/*
 * Supplies WorkDropDownPaymaya entries to a dropdown, showing each entry's name as black text in a
 * TextView. Count, item lookup and both view methods read itemList, which updateList replaces in
 * place.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import com.smart.one_ka_partner_app.models.WorkDropDownPaymaya

class WorkAdapter(
    context: Context,
    private val layoutResource: Int,
    allItems: MutableList<WorkDropDownPaymaya>
) :
    ArrayAdapter<WorkDropDownPaymaya>(context, layoutResource, allItems),
    Filterable {

    /**
     * This is the constructor's list object itself, so clearing it in updateList also empties the
     * caller's list.
     */
    private var itemList: MutableList<WorkDropDownPaymaya> = allItems

    fun updateList(items: List<WorkDropDownPaymaya>) {
        itemList.clear()
        itemList.addAll(items)
        // Tells attached views to re-read getCount and getView for the new contents.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): WorkDropDownPaymaya? {
        return itemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled view when given; the casts require layoutResource to be a TextView.
        var view = convertView as TextView?

        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false) as TextView
        }
        val item: WorkDropDownPaymaya? = itemList[position]

        view.setTextColor(Color.BLACK)
        view.text = item!!.name

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base class builds or recycles the row, then its text is set to the item's name.
        val view = super.getDropDownView(position, convertView, parent) as TextView

        view.text = itemList[position].name

        return view
    }


}
