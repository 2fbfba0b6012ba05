/*
 * Binds ConsentData items to FAQ rows, turning each title into a display form and rendering each
 * body as styled HTML text. The adapter shows the mutable list passed to its constructor, and
 * updateList and addToList change that same list and then redraw every row.
 */
package com.smart.one_ka_partner_app.support

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.models.ConsentData

class FAQAdapter constructor(private val context: Context,
                                 private val faqItems: MutableList<ConsentData>)
    : RecyclerView.Adapter<FAQAdapter.ViewHolder>() {

    interface OnSelectItemCallback {
        fun onSelect(item: ConsentData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return faqItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val elem = faqItems[position]
        val details = elem.details
        // Removes the fixed prefix, matching case exactly; "KAPARTNER_APP-TOP-UP_PARTNERS-GENERAL"
        // leaves "GENERAL", which the next step turns into "General" before
        // StringHelper.capitalize.
        val tempTitle: String = details.title.replace("KAPARTNER_APP-TOP-UP_PARTNERS-", "", ignoreCase = false);
        // substring(0, 1) throws on an empty string, so an empty remainder is shown as it is.
        val title = if (tempTitle.isEmpty()) tempTitle else
            StringHelper.capitalize((tempTitle.substring(0, 1).toUpperCase() + "" + tempTitle.substring(1).toLowerCase()));
        // Two passes: the first decodes escaped entities into markup text, the second renders it.
        // "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", then a bold "Hi".
        val description = Html.fromHtml(Html.fromHtml(details.body).toString())
        holder.itemTitle.text = title
        holder.itemDescription.text = description

    }

    fun updateList(newDataSet: List<ConsentData>) {
        // Clears and refills in place instead of swapping the reference, so the list the caller
        // passed at construction changes too.
        faqItems.clear()
        faqItems.addAll(newDataSet)
        notifyDataSetChanged()
    }

    fun addToList(newDataSet: List<ConsentData>) {
        // Appends without dropping duplicates; notifyDataSetChanged rebinds all rows, not only the
        // new ones.
        faqItems.addAll(newDataSet)
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once per holder, so binding only has to set text.
     */
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTitle: TextView = itemView.findViewById(R.id.TitleFAQ)
        val itemDescription: TextView = itemView.findViewById(R.id.TitleDetails)
        val container: LinearLayout = itemView.findViewById(R.id.LLTopUpPartners)
    }
}
