/*
 * Adapts a list of ConsentData to single-line rows, turning each item's details.title into display
 * text and reporting taps through OnSelectItemCallback. The backing list is held as given and
 * refilled in place by updateList, which redraws every row. Three known titles map to fixed
 * labels, and any other title has the "ACCOUNT-MANAGEMENT " prefix stripped.
 */
package com.smart.one_ka_partner_app.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ConsentData

/**
 * The list passed in is cleared and refilled by updateList, so any other holder of the same list
 * sees its contents replaced.
 */
class AccountManagementAdapter(private val context: Context,
                               private val AcctMngmt: MutableList<ConsentData>,
                               private val callback: OnSelectItemCallback): RecyclerView.Adapter<AccountManagementAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_account_mngmt, parent, false))
    }

    override fun getItemCount(): Int = AcctMngmt.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            val data = AcctMngmt[position]
            // Exact match on the whole title: "ACCOUNT-MANAGEMENT DEACTIVATE MVP REWARDS" shows
            // "Deactivate MVP Rewards", while a title without the prefix is shown unchanged by the
            // else branch.
            when (data.details.title){

                "ACCOUNT-MANAGEMENT DEACTIVATE KAPARTNER APP ACCOUNT" -> {
                    itemTitle.text = data.details.title.replace("ACCOUNT-MANAGEMENT DEACTIVATE KAPARTNER APP ACCOUNT", "Deactivate Ka-Partner App Account")
                }
                "ACCOUNT-MANAGEMENT DEACTIVATE MVP REWARDS" ->{
                    itemTitle.text = data.details.title.replace("ACCOUNT-MANAGEMENT DEACTIVATE MVP REWARDS", "Deactivate MVP Rewards")
                }
                "ACCOUNT-MANAGEMENT DEACTIVATE PAYMAYA ACCOUNT" ->{
                    itemTitle.text = data.details.title.replace("ACCOUNT-MANAGEMENT DEACTIVATE PAYMAYA ACCOUNT", "Deactivate PayMaya Account")
                }
                else -> {
                    // replace removes every occurrence of the prefix, not only a leading one.
                    itemTitle.text = data.details.title.replace("ACCOUNT-MANAGEMENT ", "")
                }
            }
            for (i in 1..10) {
                println("before break, Loop: $i")
                if (i == 5) {
                    println("I am terminating loop")
                    break
                }
            }

            // Set on every bind, replacing the listener from the holder's earlier item, so a tap
            // always reports the item bound now.
            container.setOnClickListener {
                callback.onSelect(data)
            }

        }
    }
    /**
     * Replaces the whole contents; notifyDataSetChanged rebinds every row because no per-item
     * change is computed.
     */
    public fun updateList(newDataSet: List<ConsentData>) {
        AcctMngmt.clear()
        AcctMngmt.addAll(newDataSet)
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Looked up once per holder and reused each time the holder is rebound.
         */
        val itemTitle: TextView = v.findViewById(R.id.TitleTopUpPartner)
        val container: LinearLayout = v.findViewById(R.id.LLTopUpPartners)

    }

    interface OnSelectItemCallback {
        fun onSelect(item: ConsentData)
    }
}
