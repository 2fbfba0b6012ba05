/*
 * Shows a list of biller categories in a RecyclerView, each row with an icon loaded from a URL and
 * a name, and reports a tapped category to the callback. The adapter reads rows straight from the
 * mutable list it was given, and updateList replaces that list's contents in place.
 */
package com.smart.one_ka_partner_app.billers.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadUrl
import com.smart.one_ka_partner_app.models.CategorizedBiller

class CategorizedBillerAdapter(
    private val categorizedBiller: MutableList<CategorizedBiller>,
    private val callback: OnSelectItemCallback
) :
    RecyclerView.Adapter<CategorizedBillerAdapter.ViewHolder>() {

    interface OnSelectItemCallback {
        fun onSelect(item: CategorizedBiller)
    }

    /**
     * Each row's views are looked up once here, so rebinding a recycled row reuses them instead of
     * searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.imgCategoryIcon)
        val name: TextView = itemView.findViewById(R.id.lblCategoryName)

        val container: LinearLayout = itemView.findViewById(R.id.containerCategoryBiller)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_categorized_biller, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categorizedBiller.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categorizedBiller[position]
        holder.icon.loadUrl(category.icon)
        holder.name.text = category.name
        // The listener is set again on every bind, so a recycled row reports the category it now
        // shows.
        holder.container.setOnClickListener {
            callback.onSelect(category)
        }
    }

    /**
     * The list is cleared and refilled in place, and notifyDataSetChanged redraws every row
     * without item animations.
     */
    fun updateList(newDataSet: List<CategorizedBiller>) {
        categorizedBiller.clear()
        categorizedBiller.addAll(newDataSet)
        notifyDataSetChanged()
    }

}
