/*
 * Feeds BslProductID entries to a dropdown, showing each entry's amount as black text in a
 * TextView row. The constructor's list is kept by reference as the adapter's data. updateList
 * rewrites that list in place and then tells attached views to redraw, and the count, items and
 * rows are read from it by position.
 */
package com.smart.one_ka_partner_app.threshold

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView

import com.smart.one_ka_partner_app.models.BslProductID

class BSLdropDownAdapter(context: Context, private val layoutResource: Int, allBslAmounts: MutableList<BslProductID>) :
    ArrayAdapter<BslProductID>(context, layoutResource, allBslAmounts), Filterable {

    /**
     * Same object as the constructor's list, not a copy, so the caller's list changes with every
     * updateList.
     */
    private var BslAmountList: MutableList<BslProductID> = allBslAmounts



    fun updateList(BslAmounts: List<BslProductID>) {
        this.BslAmountList.clear()
        this.BslAmountList.addAll(BslAmounts)

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return this.BslAmountList.size
    }

    override fun getItem(position: Int): BslProductID? {
        return this.BslAmountList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The layout's root must be a TextView, or the cast throws ClassCastException; position must
     * be below getCount().
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView

        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(layoutResource, parent, false) as TextView

        } else {
            view = convertView as TextView
        }

        val bslAmount = this.BslAmountList[position]

        view.setTextColor(Color.BLACK)
        view.text = bslAmount.amount

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.text = this.BslAmountList[position].amount

        return view
    }

}
