/*
 * Shows a fixed list of Suki entries in a RecyclerView, one inflated row per entry with its name
 * and number. Tapping a row's root layout passes that row's Suki to the supplied callback. Each
 * bound row has its chevron icon hidden.
 */
package com.smart.one_ka_partner_app.eload.load

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.models.Suki

class ELoadSukiListAdapter(
    private val sukis: List<Suki>,
    private val onSukiSelectedCallback: OnSukiSelectedCallback
) : RecyclerView.Adapter<ELoadSukiListAdapter.ViewHolder>() {

    /**
     * Implemented by the screen hosting the list; open receives the Suki whose row was tapped.
     */
    interface OnSukiSelectedCallback {
        fun open(suki: Suki)
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    private val viewBinderHelper = ViewBinderHelper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_suki_main, parent, false)
        viewBinderHelper.setOpenOnlyOne(true)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Indexes the list directly; getItemCount returns the list size, so positions stay in
        // range.
        val suki = sukis[position]
        holder.itemView.findViewById<TextView>(R.id.sukiName).text = suki.name
        holder.itemView.findViewById<TextView>(R.id.sukiNumber).text = suki.number
        // The listener is set again on every bind, so a recycled row opens the Suki it now shows,
        // not one it showed before.
        holder.itemView.findViewById<LinearLayout>(R.id.sukiRoot).setOnClickListener {
            onSukiSelectedCallback.open(suki)
        }

        holder.itemView.findViewById<ImageView>(R.id.icChevRight).hide()

    }
    override fun getItemCount() = sukis.size
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
