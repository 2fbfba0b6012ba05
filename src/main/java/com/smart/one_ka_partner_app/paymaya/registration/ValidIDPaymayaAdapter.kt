/*
 * Feeds PrimaryListDetails items into a spinner or dropdown and displays each item's name. The
 * adapter's list is the one given to ArrayAdapter, so updateList refills it in place and every
 * override reads from it.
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
import com.smart.one_ka_partner_app.models.PrimaryListDetails

class ValidIDPaymayaAdapter(context: Context, private val layoutResource: Int, allItems: MutableList<PrimaryListDetails>) :
    ArrayAdapter<PrimaryListDetails>(context, layoutResource, allItems), Filterable {

    private var itemList: MutableList<PrimaryListDetails> = allItems


    /**
     * Clears and refills the shared list, then notifies views. If items is this same list, clear()
     * empties it first and nothing is added back.
     */
    fun updateList(items: List<PrimaryListDetails>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return itemList.size
    }

    /**
     * A position outside 0 until count throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): PrimaryListDetails? {
        return itemList[position]
    }

    /**
     * The position is the id, so an item's id changes when updateList reorders the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView when present; the root view of layoutResource must be a TextView, or the
     * cast fails.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = convertView as TextView?
            ?: LayoutInflater.from(context).inflate(layoutResource, parent, false) as TextView
        val item: PrimaryListDetails = itemList[position]
        view.setTextColor(Color.BLACK)
        view.setText(item.name)
        return view
    }

    /**
     * The row comes from the base class, and its text is then set to name instead of the item's
     * toString().
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        view.text = itemList[position].name
        return view
    }

}
