/*
 * Shows sales and profit rows in a RecyclerView, each row inflated from item_sales_profit and
 * filled with the period, sales and profit text of one SalesProfitItem. The adapter keeps a
 * reference to the caller's mutable list and reads it directly, so updateList refills that same
 * list in place and then redraws every row.
 */
package com.smart.one_ka_partner_app.history.sales

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.SalesProfitItem

class SalesProfitAdapter(private  val transaction : MutableList<SalesProfitItem>) : RecyclerView.Adapter<SalesProfitAdapter.ViewHolder> (){

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val period: TextView = itemView.findViewById(R.id.lblPeriod)
        val sales:TextView = itemView.findViewById(R.id.lblSales)
        val profit: TextView = itemView.findViewById(R.id.lblProfit)
    }

    override fun getItemCount(): Int {
        return transaction.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesProfitAdapter.ViewHolder {
        return SalesProfitAdapter.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sales_profit,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SalesProfitAdapter.ViewHolder, position: Int) {
        // Rows bind their texts straight from item.attributes with no formatting, so the values
        // appear exactly as they arrive.
        val item = transaction[position]

        holder.period.text = item.attributes.period
        holder.sales.text = item.attributes.sales
        holder.profit.text = item.attributes.profit
    }

    /**
     * Replaces every item rather than merging, and notifyDataSetChanged rebinds all visible rows
     * because no per-item change is reported.
     */
    fun updateList(newDataSet: List<SalesProfitItem>)  {
        transaction.clear()
        transaction.addAll(newDataSet)
        notifyDataSetChanged()
    }
}
