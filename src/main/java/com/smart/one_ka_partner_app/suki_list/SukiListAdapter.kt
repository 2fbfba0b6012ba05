/*
 * A RecyclerView adapter lists sukis with a swipe-to-reveal row for edit and delete, plus a search
 * filter. The constructor list seeds allSukis, and the filter builds a subset from it into
 * filteredSukis, which both binding and item count read. Row taps, edit and delete are forwarded
 * to OnSukiSelectedCallback. ViewBinderHelper keeps each row's open or closed swipe state keyed by
 * suki id; saveStates and restoreStates let a host keep that state across recreation.
 */
package com.smart.one_ka_partner_app.suki_list

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Suki

class SukiListAdapter(
    private val context: Context,
    private val sukis: List<Suki>,
    private val onSukiSelectedCallback: OnSukiSelectedCallback
) : RecyclerView.Adapter<SukiListAdapter.ViewHolder>(), Filterable {

    private var recyclerView: RecyclerView? = null
    private var postedSukis = sukis
    /**
     * allSukis is always the search source, and filteredSukis is what gets displayed. Both start
     * as the full list, so every suki shows before any search.
     */
    private var allSukis: List<Suki> = sukis
    private var filteredSukis: List<Suki> = sukis
    private val viewBinderHelper = ViewBinderHelper()

    override fun getFilter(): Filter =
        object : Filter() {
            // This runs on a Filter worker thread. An empty query returns all sukis. Otherwise a
            // suki matches on a case-insensitive substring of its name or an exact substring of
            // its number. For example, "ana" matches the name "Ana Cruz", and "0917" matches
            // "09171234567".
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults? {
                val query = charSequence.toString()
                val filtered: List<Suki>

                // Empty search
                if (query.isEmpty()) {
                    filtered = allSukis
                }
                // Populated search
                else {
                    val filterList: MutableList<Suki> = ArrayList()

                    for (suki: Suki in allSukis) {
                        if (
                            suki.name.toLowerCase().contains(query.toLowerCase()) ||
                            suki.number.contains(charSequence)
                        ) {
                            filterList.add(suki)
                        }
                    }

                    filtered = filterList
                }

                // Assign to result
                val result = FilterResults()
                result.values = filtered

                return result
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: Filter.FilterResults
            ) {
                // This runs on the UI thread, swaps the displayed list and rebinds every row.
                filteredSukis = filterResults.values as ArrayList<Suki>
                notifyDataSetChanged()
            }

        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_suki, parent, false)
        // Only one row may stay revealed; opening another closes the previous one.
        viewBinderHelper.setOpenOnlyOne(true)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val suki = filteredSukis[position]

        with(holder.itemView) {
            // Binding by suki.id makes the swipe state follow the item, not the row position,
            // through recycling and filtering.
            viewBinderHelper.bind(
                findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout),
                suki.id
            )

            findViewById<TextView>(R.id.sukiName).text = suki.name
            findViewById<TextView>(R.id.sukiNumber).text = suki.number

            // "Paid" tints the bullet with the primary colour and "Unpaid" tints it red. Any other
            // value applies no tint here.
            when (suki.isPaid) {
                "Paid" -> ImageViewCompat.setImageTintList(
                    findViewById<ImageView>(R.id.sukiStatusBullet),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(this@SukiListAdapter.context, R.color.colorPrimary)
                    )
                )

                "Unpaid" -> ImageViewCompat.setImageTintList(
                    findViewById<ImageView>(R.id.sukiStatusBullet),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(this@SukiListAdapter.context, R.color.red)
                    )
                )
            }

            // Listeners are set again on every bind and capture this row's suki, so a recycled
            // view reports its current item.
            findViewById<LinearLayout>(R.id.sukiEdit).setOnClickListener {
                onSukiSelectedCallback.edit(suki)
            }

            findViewById<LinearLayout>(R.id.sukiDelete).setOnClickListener {
                onSukiSelectedCallback.delete(suki)
            }

            findViewById<LinearLayout>(R.id.sukiRoot).setOnClickListener {
                onSukiSelectedCallback.open(suki)
            }

            // The chevron toggles the reveal with animation, mirroring a manual swipe.
            findViewById<ImageView>(R.id.icChevRight).setOnClickListener {
                if (holder.itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).isOpened) {
                    holder.itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout)
                        .close(true)
                } else {
                    holder.itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout)
                        .open(true)
                }
            }
        }
    }

    /**
     * The count comes from the filtered list, so it matches the positions used in
     * onBindViewHolder.
     */
    override fun getItemCount(): Int = filteredSukis.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The host calls this from its own instance-state saving so that revealed rows survive
     * recreation. restoreStates takes the same bundle back.
     */
    fun saveStates(outState: Bundle) {
        viewBinderHelper.saveStates(outState)
    }

    fun restoreStates(inState: Bundle) {
        viewBinderHelper.restoreStates(inState)
    }

    /**
     * The host implements these to act on the tapped suki, since the adapter itself never changes
     * the list.
     */
    interface OnSukiSelectedCallback {
        fun edit(suki: Suki)
        fun delete(suki: Suki)
        fun open(suki: Suki)
    }
}
