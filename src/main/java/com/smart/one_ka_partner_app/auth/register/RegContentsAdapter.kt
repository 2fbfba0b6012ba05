/*
 * Shows ConsentData items as selectable cards, like FragRegContentsAdapter, but reads the title
 * and agreement flag from details. Recording an answer (checkConsent) and advancing (move) are
 * split, so callers can do either alone or both through checkConsentAndMove. Selection, whether by
 * tap or by move, scrolls the list, rebinds every row and is reported through
 * OnConsentSelectedCallback. A copy of the consents, taken in onCreateViewHolder, backs
 * areReqsChecked and the builders that turn each consent into an UpdateConsentData of its id and
 * an agreement flag.
 */
package com.smart.one_ka_partner_app.auth.register

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.UpdateConsentData
import kotlinx.android.synthetic.main.item_consent.view.*

class RegContentsAdapter(private val context: Context,
                   private val consents: MutableList<ConsentData>,
                   private val onSelectCallback: OnConsentSelectedCallback) : RecyclerView.Adapter<RegContentsAdapter.ViewHolder>()
{
    interface OnConsentSelectedCallback {
        fun onSelected(idx: Int)
    }

    private lateinit var recyclerView: RecyclerView
    private var selectedConsentPos: Int = 0
    private var requiredConsents: MutableList<ConsentData> = mutableListOf()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_consent, parent, false)

        // Copies references, so flag changes made through consents show here too; before the first
        // holder is created the copy is empty.
        requiredConsents.clear()
        for (consent in consents) {
            requiredConsents.add(consent)
        }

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
        holder.itemView.setOnClickListener { view -> selectConsent(position) }

        holder.itemView.checkbox.text = consent.details.title

        holder.itemView.checkbox.setOnClickListener {
            selectConsent(position)
            holder.itemView.checkbox.isChecked = !holder.itemView.checkbox.isChecked
        }

        // Set after the listener is attached; setting isChecked fires no click listener, so
        // binding never selects the row.
        holder.itemView.checkbox.isChecked = consent.details.hasAgreed
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun selectConsent(position: Int) {
        highlight(position)
        recyclerView.smoothScrollToPosition(position)
        onSelectCallback.onSelected(position)
    }

    private fun highlight(position: Int) {
        selectedConsentPos = position
        // Scrolls here as well as in selectConsent, so a tap asks for the scroll twice, while move
        // gets its only scroll from this call.
        recyclerView.smoothScrollToPosition(position)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return consents.size
    }

    fun getList(): List<ConsentData> {
        return consents
    }

    // Advances after recording either answer, so a disagreement also moves the selection on.
    fun checkConsentAndMove(hasAgreed: Boolean, idx: Int) {
        checkConsent(hasAgreed, idx)
        move(idx)
    }

    fun checkConsent(hasAgreed: Boolean, idx: Int) {
        consents[idx].details.hasAgreed = hasAgreed
        notifyItemChanged(idx)
    }

    fun move(idx: Int) {
        // Reports idx + 1 without a bound check: for the last of four items, idx 3, this reports 4
        // while the highlight stays on 3.
        onSelectCallback.onSelected(idx + 1)
        if (idx < consents.size - 1) {
            highlight(idx + 1)
        }
    }

    // True on an empty copy, as before any holder exists.
    fun areReqsChecked(): Boolean {
        requiredConsents.let {
            for (consent in it) {
                if (!consent.details.hasAgreed) {
                    return false
                }
            }

            return true
        }
    }

    fun getUpdateConsentData(): List<UpdateConsentData> {
        val data: MutableList<UpdateConsentData> = mutableListOf()

        for (consent in requiredConsents) {
            data.add(UpdateConsentData(consent.id, consent.details.hasAgreed))
        }

        return data
    }

    // Marks every consent as agreed whatever its hasAgreed value, whereas getUpdateConsentData
    // sends the stored flags.
    fun getRegConsentData(): List<UpdateConsentData> {
        val data: MutableList<UpdateConsentData> = mutableListOf()

        for (consent in requiredConsents) {
            data.add(UpdateConsentData(consent.id, true))
        }

        return data
    }

    fun getRequiredContents(): List<ConsentData> {
        return requiredConsents
    }

    // Indexes the copy, so before any holder has been created every idx throws.
    fun getRequiredConsent(idx: Int): ConsentData {
        return requiredConsents[idx]
    }

    fun getConsent(idx: Int): ConsentData {
        return consents[idx]
    }
}
