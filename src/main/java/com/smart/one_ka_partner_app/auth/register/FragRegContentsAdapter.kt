/*
 * Shows a list of Consent items as selectable cards, each with a checkbox that mirrors the item's
 * hasAgreed flag, and highlights one selected position at a time. Tapping a card or its checkbox
 * selects that position, scrolls to it and reports it through OnConsentSelectedCallback. The owner
 * records an answer with checkConsent, which on agreement moves the selection on to the next item.
 * The adapter writes into the consents list it was given, so the caller sees the changed flags.
 * areCheckboxesChecked reads a copy of that list, taken when a view holder is created.
 */
package com.smart.one_ka_partner_app.auth.register

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Consent
import kotlinx.android.synthetic.main.item_consent.view.*

class FragRegContentsAdapter(private val context: Context,
                   private val consents: MutableList<Consent>,
                   private val onSelectCallback: OnConsentSelectedCallback) : RecyclerView.Adapter<FragRegContentsAdapter.ViewHolder>()
{
    interface OnConsentSelectedCallback {
        fun onSelected(idx: Int)
    }

    private lateinit var recyclerView: RecyclerView
    // Index that onBindViewHolder draws with the primary background; the first item starts
    // selected.
    private var selectedConsentPos: Int = 0
    private var requiredConsents: MutableList<Consent> = mutableListOf()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_consent, parent, false)

        // Refills the copy on every new holder, so it holds the same Consent objects as consents.
        // Until the first holder exists it is empty.
        requiredConsents.clear()
        requiredConsents.addAll(consents)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val consent = consents[position]

        if (selectedConsentPos == position) {
            holder.itemView.container.background = ContextCompat.getDrawable(
                context,
                R.drawable.cont_rounded_primary
            )
        } else {
            holder.itemView.container.background = ContextCompat.getDrawable(
                context,
                R.drawable.cont_rounded_gray
            )
        }
        // Position is captured at bind time. highlight rebinds every row, so the captured
        // positions are renewed after each selection.
        holder.itemView.setOnClickListener { view -> selectConsent(position) }

        holder.itemView.checkbox.text = consent.title
        holder.itemView.checkbox.isChecked = consent.hasAgreed

        holder.itemView.checkbox.setOnClickListener {
            selectConsent(position)
            // Flips back the toggle the click itself just made, so the box changes state only
            // through checkConsent and a rebind.
            holder.itemView.checkbox.isChecked = !holder.itemView.checkbox.isChecked
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun selectConsent(position: Int) {
        highlight(position)
        recyclerView.smoothScrollToPosition(position)
        onSelectCallback.onSelected(position)
    }

    private fun highlight(position: Int) {
        selectedConsentPos = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return consents.size
    }

    fun checkConsent(hasAgreed: Boolean, idx: Int) {
        consents[idx].hasAgreed = hasAgreed
        notifyItemChanged(idx)
        if (hasAgreed) {
            // Reports idx + 1 even for the last item: with three consents, agreeing at idx 2
            // reports 3 and leaves the highlight on 2.
            onSelectCallback.onSelected(idx + 1)
            if (idx < consents.size - 1) {
                highlight(idx + 1)
            }
        }
    }

    // Returns true when the copy is empty, which includes any call made before a holder was
    // created.
    fun areCheckboxesChecked(): Boolean {
        requiredConsents.let {
            for (consent in it) {
                if (!consent.hasAgreed) {
                    return false
                }
            }

            return true
        }
    }
}
