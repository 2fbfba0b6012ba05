/*
 * Supplies LocationData rows to an adapter view, showing each entry's info.name in a TextView.
 * Count, item lookup and both view methods read locationList, the list also handed to
 * ArrayAdapter, so updateList refills it in place and asks attached views to redraw.
 */
package com.smart.one_ka_partner_app.auth.location

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import com.smart.one_ka_partner_app.models.LocationData

class LocationAdapter(
    context: Context,
    private val layoutResource: Int,
    allLocations : MutableList<LocationData>
) : ArrayAdapter<LocationData>(context, layoutResource, allLocations) , Filterable {

    /**
     * Same list object given to the superclass, not a copy, so edits here reach ArrayAdapter too.
     */
    private var locationList = allLocations

    fun updateList(locations: List<LocationData>) {
        locationList.clear()
        locationList.addAll(locations)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return locationList.size
    }

    override fun getItem(position: Int): LocationData? {
        return locationList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses a recycled TextView or inflates layoutResource, whose root must be a TextView for the
     * cast to succeed.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = convertView as TextView? ?: (LayoutInflater.from(context)
            .inflate(layoutResource, parent, false) as TextView)

        view.text = locationList[position].info.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        view.text = locationList[position].info.name
        return view
    }
}
