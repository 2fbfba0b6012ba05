/*
 * Shows a fixed list of SukiTrans records as rows, each drawing either an unpaid card or a paid
 * card from the same item layout depending on the record's status. Binding picks the card, fills
 * its text fields and wires listeners that report back through OnSukiSelectedCallback: open for a
 * tap on the row, pay for a tap on the unpaid card's pay button. One ViewBinderHelper lives as
 * long as the adapter, and the host hands it its Bundle through saveStates and restoreStates.
 */
package com.smart.one_ka_partner_app.suki_list.suki_transactions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.SukiTrans

import org.jetbrains.anko.find

class SukiTransAdapter constructor(private val context: Context,
                                   private val sukiTrans: List<SukiTrans>,
                                   private val onSukiSelectedCallback: OnSukiSelectedCallback) : RecyclerView.Adapter<SukiTransAdapter.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    private val viewBinderHelper = ViewBinderHelper()

    /**
     * Implemented by the host; open receives the record itself, while pay receives only the
     * adapter position the row was bound at.
     */
    interface OnSukiSelectedCallback {
        fun open(sukiTrans: SukiTrans)

        fun pay(position: Int)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_suki_trans, parent, false)
        // Runs on every holder creation, but only reapplies the same flag, which lets the helper
        // keep a single revealed row at a time.
        viewBinderHelper.setOpenOnlyOne(true)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sukiTransDetail = sukiTrans[position]
        // The match ignores case, so "unpaid" or "Unpaid" also counts; any other status, including
        // an empty one, takes the paid branch.
        if (sukiTransDetail.info.status.equals("UNPAID", true)) {
            val view = holder.itemView
            unpaidTransaction(view, sukiTransDetail, position)
        }
        else {
            val view = holder.itemView
            paidTransaction(view, sukiTransDetail)
        }
        // The listener is reassigned on each bind, so a recycled row reports the record it
        // currently shows, not the one it showed before.
        holder.itemView.setOnClickListener {
            onSukiSelectedCallback.open(sukiTransDetail)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun paidTransaction(view: View, sukiTransDetail: SukiTrans) {
        // Both branches set the visibility of both cards because holders are recycled; without
        // this a row could keep the card of its previous record.
        view.find<RelativeLayout>(R.id.paidCard).show()
        view.find<LinearLayout>(R.id.unpaidCard).gone()
        view.find<TextView>(R.id.paidTransDesc).text = sukiTransDetail.info.description
        view.find<TextView>(R.id.paidTransPaid).text = sukiTransDetail.info.amount
        // Both branches format the date with the same call and patterns, so paid and unpaid rows
        // show dates alike.
        view.find<TextView>(R.id.paidTransDate).text = StringHelper.parseDate("MMM d, yyyy hh:mm a", "MM/dd/yy", sukiTransDetail.info.dateTime)
    }

    @SuppressLint("SetTextI18n")
    private fun unpaidTransaction(view: View, sukiTransDetail: SukiTrans, position: Int) {
        view.find<RelativeLayout>(R.id.paidCard).gone()
        view.find<LinearLayout>(R.id.unpaidCard).show()
        view.find<TextView>(R.id.unpaidTransDesc).text = sukiTransDetail.info.description
        view.find<TextView>(R.id.unpaidTransPaid).text = sukiTransDetail.info.amount
        view.find<TextView>(R.id.unpaidTransDate).text = StringHelper.parseDate("MMM d, yyyy hh:mm a", "MM/dd/yy", sukiTransDetail.info.dateTime)
        view.find<TextView>(R.id.unpaidTransUnpaid).text = sukiTransDetail.info.unpaidAmount
        // The position captured here is the one passed to onBindViewHolder for this bind.
        view.find<LinearLayout>(R.id.payBtn).setOnClickListener {
            onSukiSelectedCallback.pay(position)
        }
    }

    override fun getItemCount(): Int {
        return sukiTrans.size
    }

    /**
     * The host calls this while saving its own state, and calls restoreStates with the same Bundle
     * when it is recreated.
     */
    fun saveStates(outState: Bundle) {
        viewBinderHelper.saveStates(outState)
    }

    fun restoreStates(inState: Bundle) {
        viewBinderHelper.restoreStates(inState)
    }

    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
}
