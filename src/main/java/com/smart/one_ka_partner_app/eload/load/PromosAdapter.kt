/*
 * Shows a list of Promo items as item_eload_promo rows. Only rows whose details are active get
 * filled in; inactive rows stay in the list but their content is collapsed. Clicking an active row
 * reports the promo to onSelectCallback, stores its position in focusedItem and rebinds rows so
 * only that row's amount box is highlighted. setItemDeselected resets focusedItem to -1 to clear
 * the highlight.
 */
package com.smart.one_ka_partner_app.eload.load

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.Promo

class PromosAdapter(private val promos: List<Promo>, private val onSelectCallback: OnPromoSelectedCallback) : RecyclerView.Adapter<PromosAdapter.ViewHolder>() {

    interface OnPromoSelectedCallback {
        fun onPromoSelect(promo: Promo)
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
     * Position of the highlighted row; -1 means none, because no row has that position.
     */
    private var focusedItem = -1
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promo = promos[position]
        // Inactive promos keep their slot in the list, but their content and divider are hidden in
        // the else branch.
        if (promo.details.isActive) {
            holder.itemView.findViewById<TextView>(R.id.txtMobileTitle).text = promo.details.name

            if (promo.details.description.isEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.txtMobileDesc)!!.gone()
            } else {
                holder.itemView.findViewById<TextView>(R.id.txtMobileDesc)!!.show()
                holder.itemView.findViewById<TextView>(R.id.txtMobileDesc).text = promo.details.description
            }

            // A promo with id "0" shows its amount text unchanged; any other id gets a peso
            // prefix, so an amount of "50" shows as "₱ 50".
            if (promo.id == "0") {
                holder.itemView.findViewById<TextView>(R.id.txtMobileAmount).text = promo.details.amount
            } else {
                holder.itemView.findViewById<TextView>(R.id.txtMobileAmount).text = "₱ ${promo.details.amount}"
            }

            // Only active rows get a click listener, so a collapsed inactive row is never selected
            // through a click set here.
            holder.itemView.setOnClickListener {
                onSelectCallback.onPromoSelect(promo)
                notifyItemChanged(focusedItem)
                focusedItem = holder.layoutPosition
                notifyItemChanged(focusedItem)
                notifyDataSetChanged()
            }
            // Both styles are set explicitly because a recycled view may still carry the highlight
            // from another position.
            if (focusedItem == position) {
                holder.itemView.findViewById<LinearLayout>(R.id.amount)!!.setBackgroundResource(R.drawable.load_round_bg_container)
                holder.itemView.findViewById<TextView>(R.id.txtMobileAmount)!!.setTextColor(Color.WHITE)
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.amount)!!.setBackgroundResource(R.drawable.load_round_container)
                holder.itemView.findViewById<TextView>(R.id.txtMobileAmount)!!.setTextColor(Color.parseColor("#FF00A259"))
            }

            // Shown again explicitly, since a recycled view may come from an inactive row that set
            // these views to GONE.
            holder.itemView.findViewById<RelativeLayout>(R.id.loadLayout)!!.visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.theLine).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.loadLayout)!!.visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.theLine).visibility = View.GONE
        }
    }

    /**
     * Resets focusedItem and rebinds every row so none keeps the highlighted style.
     */
    fun setItemDeselected() {
        focusedItem = -1
        notifyItemChanged(focusedItem)
        notifyDataSetChanged()
    }

    /**
     * Counts inactive promos too; they take a position but show no content.
     */
    override fun getItemCount(): Int {
        return promos.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
