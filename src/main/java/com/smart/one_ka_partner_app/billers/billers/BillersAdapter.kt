/*
 * Shows a searchable list of billers in a RecyclerView, loading each logo with Glide and reporting
 * taps through OnSelectItemCallback. The full list lives in billers, while the rows come from
 * filteredBillers, which getFilter replaces with name matches. Filter runs performFiltering off
 * the main thread and publishResults on it, so filteredBillers is only swapped on the main thread.
 */
package com.smart.one_ka_partner_app.billers.billers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Biller
import java.util.ArrayList
import java.util.Locale

class BillersAdapter(
    private val context: Context,
    private val billers: MutableList<Biller>,
    private val callback: OnSelectItemCallback
) : RecyclerView.Adapter<BillersAdapter.ViewHolder>(), Filterable {
    /**
     * This starts as the same list object as billers, so updateList changes show up directly. Once
     * a filter has set a separate list, updateList alone no longer changes the rows until the
     * filter runs again.
     */
    private var filteredBillers: List<Biller> = billers;
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_biller, parent, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Empty text restores the full list. Otherwise a biller matches when its name contains
             * the text, ignoring case in the default locale; for example "wat" matches "Water
             * District". A null name never matches.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterString: String = charSequence.toString()
                val chosen: List<Biller>
                if (filterString.isEmpty()) {
                    chosen = billers
                } else {
                    val filteredList = ArrayList<Biller>()
                    for (item in billers) {
                        if (item.name?.lowercase(Locale.getDefault())?.contains(filterString.lowercase(Locale.getDefault())) == true || item.name?.contains(charSequence.toString()) == true) {
                            filteredList.add(item)
                        }
                    }
                    chosen = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = chosen
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                filteredBillers = filterResults.values as ArrayList<Biller>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredBillers.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val biller = filteredBillers[position]
        // The same drawable serves as placeholder and error image, so a missing or failing logo
        // still shows it, cropped to a circle like the loaded logos.
        val options = RequestOptions()
        options.placeholder(R.drawable.bayad_center_logo)
        options.error(R.drawable.bayad_center_logo)
        options.circleCrop()

        Glide.with(context)
            .load(biller.logo)
            .apply(options)
            .into(holder.icon)

        holder.name.text = biller.name
        // The listener captures this row's biller at bind time, and each rebind after a filter
        // change installs a new one.
        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelect(biller)
            }
        })
    }

    fun updateList(newDataSet: List<Biller>) {
        billers.clear()
        billers.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.imgBillerIcon)
        val name: TextView = itemView.findViewById(R.id.lblBillerName)
        val container: LinearLayout = itemView.findViewById(R.id.containerBiller)
    }

    interface OnSelectItemCallback {
        fun onSelect(item: Biller)
    }
}
