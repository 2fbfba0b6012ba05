/*
 * Shows a list of NboListingDetails items as item_eload_promo rows and keeps at most one row
 * highlighted as the selection. onBindViewHolder fills each row's title, description and amount,
 * and sets a click listener. A click passes the item to onSelectCallback, stores the row's
 * position in focusedItem and rebinds rows so the highlight moves. setItemDeselected sets
 * focusedItem back to -1, which no row position matches, so every row goes back to the plain
 * style.
 */
package com.smart.one_ka_partner_app.eload.load

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.NboListingDetails

class NBOAdapter(private val promos: MutableList<NboListingDetails>, private val onSelectCallback: OnNBOSelectedCallback) : RecyclerView.Adapter<NBOAdapter.ViewHolder>() {

    interface OnNBOSelectedCallback {
        fun onPromoSelect(promo: NboListingDetails)
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_eload_promo, parent, false)

        return ViewHolder(view)
    }

    /**
     * Position of the highlighted row, or -1 when nothing is selected, since adapter positions
     * start at 0.
     */
    private var focusedItem = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set the background and text colour because views are reused, so a view
        // that was highlighted must be reset when it shows another row.
        if (focusedItem == position) {
            holder.itemView.findViewById<LinearLayout>(R.id.amount)!!.setBackgroundResource(R.drawable.load_round_bg_container)
            holder.itemView.findViewById<TextView>(R.id.txtMobileAmount)!!.setTextColor(Color.WHITE)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.amount)!!.setBackgroundResource(R.drawable.load_round_container)
            holder.itemView.findViewById<TextView>(R.id.txtMobileAmount)!!.setTextColor(Color.parseColor("#FF00A259"))
        }

        val promo = promos[position]

        val string = promo.shortDesc
        // Splits on single spaces and drops trailing empty pieces, so "super load " gives
        // ["super", "load"].
        val arr = string.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var value = StringBuilder()

        // Capitalize the first letter of each word
        for (char in arr) {
            // Upper-cases only the first character of each word and adds a space after it, so
            // "super load" becomes "Super Load " with a trailing space; an empty word from a
            // double space adds just a space.
            value.append(char.take(1).toUpperCase() + char.drop(1) + " ")
        }
        holder.itemView.findViewById<TextView>(R.id.txtMobileTitle).text = value

        if (promo.fullDesc.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.txtMobileDesc)!!.gone()
        } else {
            holder.itemView.findViewById<TextView>(R.id.txtMobileDesc)!!.show()
            holder.itemView.findViewById<TextView>(R.id.txtMobileDesc).text = promo.fullDesc
        }

        // With no amount, the amount box is made visible and shows "Load" and "Now!" on two lines.
        if (promo.amount == null || promo.amount!!.isEmpty()) {
            holder.itemView.findViewById<LinearLayout?>(R.id.amount)!!.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtMobileAmount).text = "Load\nNow!"
        } else {
            holder.itemView.findViewById<TextView>(R.id.txtMobileAmount).text = promo.amount
        }

        // The callback runs before the selection changes, then the old and new focused positions
        // are refreshed so the highlight moves.
        holder.itemView.setOnClickListener {
            onSelectCallback.onPromoSelect(promo)
            notifyItemChanged(focusedItem)
            focusedItem = holder.layoutPosition
            notifyItemChanged(focusedItem)
            notifyDataSetChanged()
        }

        holder.itemView.isActivated = false
        super.onViewRecycled(holder)
    }

    /**
     * Clears the selection and rebinds all rows so any highlighted row returns to the plain style.
     */
    fun setItemDeselected() {
        focusedItem = -1
        notifyItemChanged(focusedItem)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return promos.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
