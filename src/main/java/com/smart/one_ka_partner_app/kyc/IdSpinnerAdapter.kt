/*
 * Binds a list of Id values to a spinner, drawing both the closed selection and each dropdown row
 * with one layout that shows the Id's attributes title. getView and getDropDownView both delegate
 * to rowview, which reuses a recycled row through the ViewHolder kept in its tag.
 */
package com.smart.one_ka_partner_app.kyc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Id

// spinner adapter for id type
class IdSpinnerAdapter(context: Context, resourdID: Int, list: List<Id>) : ArrayAdapter<Id>(context, resourdID, list) {

    private var list = ArrayList<Id>()

    init {
        this.list = list as ArrayList<Id>
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return rowview(convertView, position)

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return rowview(convertView, position)
    }

    /**
     * Inflates item_location_spin only when no recycled view is given; a recycled view is expected
     * to carry the ViewHolder tag set here, or the cast will fail.
     */
    private fun rowview(convertView: View?, position: Int): View {
        val item = getItem(position)
        var newconertview = convertView
        val holder: ViewHolder
        if (newconertview == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            newconertview = inflater.inflate(R.layout.item_location_spin, null, false)
            holder = ViewHolder(newconertview)
            newconertview.tag = holder
        } else {
            holder = newconertview.tag as ViewHolder
        }
        val tvname = holder.itemView.findViewById<TextView>(R.id.text)
        // A null item or null attributes gives a null title, which leaves the row's text empty
        // instead of throwing.
        tvname.text = item?.attributes?.title
        return newconertview!!
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
