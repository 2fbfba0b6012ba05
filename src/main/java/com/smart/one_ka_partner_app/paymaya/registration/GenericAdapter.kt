/*
 * Feeds an Android dropdown with GenericDropDownPaymaya entries and shows each entry's name in a
 * TextView. The count, the items and both row views all read from locationList. That is the same
 * list object handed to the constructor. updateList refills this list in place and then notifies
 * observers so the widget redraws.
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

import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya

class GenericAdapter(
    context: Context,
    private val layoutResource: Int,
    allLocations: MutableList<GenericDropDownPaymaya>
) :
    ArrayAdapter<GenericDropDownPaymaya>(
        context,
        layoutResource,
        allLocations
    ), Filterable {

    private var locationList: MutableList<GenericDropDownPaymaya>

    init {
        // Keeps the caller's list reference rather than a copy, so updateList also changes the
        // list the caller passed in.
        this.locationList = allLocations
    }

    fun updateList(locations: List<GenericDropDownPaymaya>) {
        // Because the list is cleared before adding, passing this same list object as the argument
        // leaves it empty.
        this.locationList.clear()
        this.locationList.addAll(locations)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return locationList.size
    }



    override fun getItem(position: Int): GenericDropDownPaymaya? {
        return locationList[position]

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int, convertView: View?, parent: ViewGroup
    ): View {

        var view = convertView as TextView?

        if (view == null) {
            // The root of layoutResource must be a TextView, because this cast and the convertView
            // cast above fail on any other view.
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false) as TextView
        }

        val item = locationList[position]

        view.setTextColor(Color.BLACK)
        view.setText(item.name)

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Lets ArrayAdapter build or recycle the dropdown row, then overwrites its text with the
        // entry's name.
        val map = super.getDropDownView(position, convertView, parent) as TextView
        map.text = locationList.get(position).name
        return map
    }
}
