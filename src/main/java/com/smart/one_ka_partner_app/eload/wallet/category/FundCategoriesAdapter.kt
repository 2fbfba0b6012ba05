/*
 * Defines one section of a sectioned RecyclerView list. The section shows a header row with its
 * type text, then one row per FundCategory with a title, a subtitle and an icon loaded from its
 * URL. The fragment adds one such section per group. Tapping a row passes the category and the row
 * view to OnSelectFundMethodCallback.
 */
package com.smart.one_ka_partner_app.eload.wallet.category

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadUrlWithPlaceHolder
import com.smart.one_ka_partner_app.models.FundCategory
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

/**
 * Content rows inflate item_fund_category and the header inflates item_fund_categories. The
 * library inflates these layouts and hands the views to getItemViewHolder and getHeaderViewHolder.
 */
class FundCategoriesAdapter(type:String,private val fundCategory: List<FundCategory>,private val selectCallback: OnSelectFundMethodCallback): StatelessSection(
    SectionParameters.builder()
            .itemResourceId(R.layout.item_fund_category)
            .headerResourceId(R.layout.item_fund_categories)
            .build()
) {
    var headerType = ""
    init {
        headerType = type
    }
    /**
     * This counts only content rows. The library adds the header row on top of this count.
     */
    override fun getContentItemsTotal(): Int {
        return fundCategory.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * The position is relative to this section's content, so it indexes fundCategory directly. The
     * click listener is set again on every bind because holders are recycled across items.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val item = holder as ItemViewHolder
        val items = fundCategory[position]
        item.txtItem.text = items.title
        item.txtSubcaption.text = items.subTitle
        item.imgItem.loadUrlWithPlaceHolder(items.icon)
        item.container.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                selectCallback.onSelect(items,item.container)
            }
        })
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    /**
     * The header shows the type string passed to the constructor, which the fragment fills with
     * the group's title.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val item = holder as HeaderViewHolder
        item.txtHeader.text = headerType
    }
    inner class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val imgItem: ImageView = rootView.findViewById(R.id.imgLogo)
        val txtItem: TextView = rootView.findViewById(R.id.txtTitle)
        val txtSubcaption: TextView = rootView.findViewById(R.id.txtSubcaption)
        val container = rootView
    }

    inner class HeaderViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val txtHeader: TextView = rootView.findViewById(R.id.lblFundCategories)
    }

    interface OnSelectFundMethodCallback{
        fun onSelect(method: FundCategory,view:View)
    }
}
