/*
 * Lists promo amounts as selectable rows and highlights the one the user tapped. A tap passes the
 * promo to the callback, moves focusedItem to the tapped row and rebinds the rows. Bind then draws
 * the focused background and white text on that row and the default look elsewhere; updateList
 * swaps the contents in place.
 */
package com.smart.one_ka_partner_app.eload.paymaya

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.BslProductID
import kotlinx.android.synthetic.main.item_bsl_promo.view.*

class BuySmartLoadPromoAdapter(private val promos: MutableList<BslProductID>, private val onSelectCallback: OnPromoSelectedCallback)
    : RecyclerView.Adapter<BuySmartLoadPromoAdapter.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    // Position of the highlighted row, -1 when none; because it is a position rather than an id,
    // it survives updateList unchanged.
    private var focusedItem = -1

    interface OnPromoSelectedCallback {
        fun onPromoSelect(promo: BslProductID)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_bsl_promo, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promo = promos[position]
        holder.itemView.txtMobileAmount.text = promo.amount

        if (focusedItem == position) {
            holder.itemView.amount.setBackgroundResource(R.drawable.load_round_bg_container)
            holder.itemView.txtMobileAmount.setTextColor(Color.WHITE)
        } else {
            holder.itemView.amount.setBackgroundResource(R.drawable.load_round_container)
            holder.itemView.txtMobileAmount.setTextColor(Color.parseColor("#FF00A259"))
        }

        holder.itemView.setOnClickListener {
            onSelectCallback.onPromoSelect(
                promo = promo
            )

            // refresh the previously selected item and highlight
            // the newly selected one
            notifyItemChanged(focusedItem)
            // layoutPosition gives the row's current place rather than the position captured when
            // it was bound.
            focusedItem = holder.layoutPosition
            notifyItemChanged(focusedItem)

            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return promos.size
    }

    fun updateList(newDataSet: MutableList<BslProductID>) {
        // Clears and refills the list passed to the constructor, so the caller's list changes too;
        // passing that same list in would leave it empty.
        promos.clear()
        promos.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
