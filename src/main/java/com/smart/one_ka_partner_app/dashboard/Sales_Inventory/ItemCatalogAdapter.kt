/*
 * Lists catalog items in a RecyclerView. Each row can be swiped, or toggled with its chevron, to
 * reveal edit and delete actions. Taps are forwarded to OnItemSelectedCallback as edit, delete or
 * open for the bound item. ViewBinderHelper records each row's open or closed state by item id, so
 * recycled rows are restored correctly, and it is set to allow one open row at a time. The adapter
 * keeps the caller's list and changes it in place through updateList and addToList.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ItemCatalogData

class ItemCatalogAdapter(private val context: Context, list: MutableList<ItemCatalogData>, private val onItemSelectedCallback: OnItemSelectedCallback): RecyclerView.Adapter<ItemCatalogAdapter.ViewHolder>() {

    /**
     * One helper instance serves all rows, because it holds the swipe state for every id and
     * enforces the one-open-row setting across them.
     */
    private val viewBinderHelper = ViewBinderHelper()
    private val Item = list
    private var recyclerView: RecyclerView? = null
    private var filteredItem = list

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_catalog, parent, false)
        viewBinderHelper.setOpenOnlyOne(true) //for only one position open at a time
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return Item.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = Item[position]
        // This bind must run on every bind so the reveal layout takes on the state stored for
        // model.id. Items that share an id would also share one open or closed state.
        viewBinderHelper.bind(
            holder.itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout),
            model.id
        )
        // Every view is looked up by id on each bind, since ViewHolder stores no references.
        // textBrand receives product_name and textProduct receives product_type.
        holder.itemView.findViewById<TextView>(R.id.textBrand)
            .setText(model.itemCatalog.product_name)
        holder.itemView.findViewById<TextView>(R.id.textProduct)
            .setText(model.itemCatalog.product_type)
        holder.itemView.findViewById<TextView>(R.id.textSerialNumber)
            .setText(model.itemCatalog.serial_number)
        holder.itemView.findViewById<LinearLayout>(R.id.catalogEdit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemSelectedCallback.edit(model)

                }
            })
        holder.itemView.findViewById<LinearLayout>(R.id.catalogDelete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemSelectedCallback.delete(model)
                }
            })
        holder.itemView.findViewById<LinearLayout>(R.id.catalogRoot)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemSelectedCallback.open(model)
                }
            })
        holder.itemView.findViewById<ImageView>(R.id.icChevRight)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The layout is fetched at click time from the holder's current view, so the
                    // toggle acts on this row's own SwipeRevealLayout, animated in both
                    // directions.
                    val layout =
                        holder.itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout)
                    if (layout.isOpened()) {
                        layout.close(true)
                    } else {
                        layout.open(true)
                    }

                }
            })
    }

    /**
     * Clears and refills the caller's list, then redraws all rows. Swipe states stay in the helper
     * under their ids, so an item that returns with the same id is restored to its earlier state.
     */
    fun updateList(newDataSet: List<ItemCatalogData>) {
        Item.clear()
        Item.addAll(newDataSet)
        notifyDataSetChanged()
    }

    /**
     * Appends without any duplicate check and redraws the whole list, not only the new tail.
     */
    fun addToList(newDataSet: List<ItemCatalogData>) {
        Item.addAll(newDataSet)
        notifyDataSetChanged()
    }

    interface OnItemSelectedCallback {
        fun edit(item: ItemCatalogData)
        fun delete(item: ItemCatalogData)
        fun open(item: ItemCatalogData)
    }

}
