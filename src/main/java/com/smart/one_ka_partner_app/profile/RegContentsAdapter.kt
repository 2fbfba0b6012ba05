/*
 * Shows consents as selectable rows, with one position highlighted at a time, and reports each
 * selection to a callback. Tapping a row or its checkbox, or calling move after checkConsent,
 * updates selectedConsentPos, scrolls the attached RecyclerView and rebinds the rows. The consent
 * objects are shared with the caller: checkConsent changes them in place, and the required-consent
 * methods read those same objects.
 */
package com.smart.one_ka_partner_app.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.UpdateConsentData

class RegContentsAdapter constructor(
    private val context: Context,
    private val consents: MutableList<ConsentData>,
    private val onSelectCallback: OnConsentSelectedCallback
) : RecyclerView.Adapter<RegContentsAdapter.ViewHolder>() {
    /**
     * Position drawn with the primary background; it starts at 0, so the first row is highlighted
     * before any tap.
     */
    private var selectedConsentPos = 0
    /**
     * Set in onAttachedToRecyclerView; selectConsent, highlight and move read it, so they must not
     * run before the adapter is attached or the lateinit read throws.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Snapshot of the consents list, refilled in onCreateViewHolder; it is empty until the first
     * holder is created and holds every consent, not a filtered subset.
     */
    private var requiredConsents: MutableList<ConsentData> = ArrayList()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_consent, parent, false)
        // Clearing first keeps repeated holder creation from adding duplicates to the snapshot.
        requiredConsents.clear()
        for (data in consents) requiredConsents.add(data)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = consents[position]

        // Each bind sets the background in both branches, so a recycled view never keeps an old
        // highlight.
        if(selectedConsentPos == position) {
            holder
                .itemView
                .findViewById<RelativeLayout>(R.id.container)
                .background = ContextCompat.getDrawable(context, R.drawable.cont_rounded_primary)
        } else {
            holder
                .itemView
                .findViewById<RelativeLayout>(R.id.container)
                .background = ContextCompat.getDrawable(context, R.drawable.cont_rounded_gray)
        }

        // The listener captures the position from bind time; notifyDataSetChanged after each
        // selection rebinds every row, so the captured positions are refreshed.
        holder.itemView.setOnClickListener {
            selectConsent(position)
        }

        holder.itemView.findViewById<CheckBox>(R.id.checkbox).text = data.details.title
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener {
            selectConsent(position)
            holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked != true
        }
        // Set from the model's hasAgreed on each bind, so the checkbox shows the stored answer
        // after any rebind.
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = data.details.hasAgreed
    }

    private fun selectConsent(position: Int) {
        highlight(position)
        recyclerView.smoothScrollToPosition(position)
        onSelectCallback.onSelected(position)
    }

    private fun highlight(position: Int) {
        selectedConsentPos = position
        recyclerView.smoothScrollToPosition(position)
        // Both the old and the new highlighted rows change background, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return consents.size
    }

    fun getList():List<ConsentData> {
        return consents
    }

    /**
     * Records the answer for idx, then advances the selection to the next consent.
     */
    fun checkConsentAndMove(hasAgreed: Boolean, idx: Int) {
        checkConsent(hasAgreed, idx)
        move(idx)
    }

    fun checkConsent(hasAgreed: Boolean, idx: Int) {
        consents[idx].details.hasAgreed = hasAgreed
        notifyItemChanged(idx)
    }

    fun move(idx: Int) {
        // The callback gets idx + 1 even for the last item: with 3 consents, move(2) reports 3.
        // Only the highlight is guarded by the bounds check.
        onSelectCallback.onSelected(idx+1)
        if(idx < (consents.size - 1)) {
            highlight(idx + 1)
        }
    }

    /**
     * Returns true for an empty snapshot; otherwise true only if every consent in the snapshot has
     * hasAgreed set.
     */
    fun areReqsChecked(): Boolean {
        for(i in requiredConsents) {
            if(!i.details.hasAgreed) return false
        }
        return true
    }

    /**
     * Builds one UpdateConsentData per snapshot consent, pairing its consentId with
     * hasAgreedUpdate().
     */
    fun getUpdateConsentData():List<UpdateConsentData> {
        val consentsData: MutableList<UpdateConsentData> = ArrayList()
        for(i in requiredConsents) {
            consentsData.add(UpdateConsentData(i.details.consentId, i.details.hasAgreedUpdate()))
        }
        return consentsData
    }

    fun getRequiredContents(): List<ConsentData> {
        return requiredConsents
    }

    fun getRequiredConsent(idx: Int): ConsentData {
        return requiredConsents[idx]
    }

    fun getConsent(idx: Int): ConsentData {
        return consents[idx]
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnConsentSelectedCallback {
        fun onSelected(idx: Int)
    }
}
