package com.smart.one_ka_partner_app.dashboard.notifications

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.AnnouncementMessageData

/**
 * Shows promo rows. The list passed in is the backing store, and updateList changes it in
 * place.
 */
class NotificationPromoAdapter(
    private val context: Context,
    private val message: MutableList<AnnouncementMessageData>,
    private val callback: OnSelectItemCallback,
): RecyclerView.Adapter<NotificationPromoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.item_notifications, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return message.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notifItem = message[position]

        holder.notificationDateTime.text = notifItem.attributes.createdAt
        holder.notificationTitle.text = notifItem.attributes.subject
        holder.notificationDescription.text = notifItem.attributes.body

        // Title color and tint are set in both branches because recycled holders keep earlier
        // state. "promos" gets a closed or open mail icon depending on read state.
        if(!notifItem.attributes.isRead) {
            holder.notificationTitle.setTextColor(Color.parseColor("#FF00A259"))
            holder.imgMessage.setColorFilter(context.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            if (notifItem.attributes.category == "promos")  {
                holder.imgMessage.setImageResource(R.drawable.ic_close_mail)
            }
        }
        else{
            holder.notificationTitle.setTextColor(Color.parseColor("#FF7E7E7E"))
            holder.imgMessage.setColorFilter(context.resources.getColor(R.color.text_gray), PorterDuff.Mode.SRC_IN)
            if (notifItem.attributes.category == "promos"){
                holder.imgMessage.setImageResource(R.drawable.ic_open_mail)
            }
        }

        // Runs after the read-state branch, so "advisory" always ends with the announcement icon,
        // still tinted by read state. Category matching is exact and case-sensitive.
        if (notifItem.attributes.category == "advisory"){
            holder.imgMessage.setImageResource(R.drawable.ic_announcement)
        }

        // The listener is replaced on every bind, so a recycled row reports the item it currently
        // shows.
        holder.seeOtherDetails.setOnClickListener {
            callback.onSelect(notifItem)
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val notificationDateTime: TextView = itemView.findViewById(R.id.lblNotifDate)
        val notificationTitle: TextView = itemView.findViewById(R.id.lblNotifTitle)
        val notificationDescription: TextView = itemView.findViewById(R.id.lblNotifShortDescription)
        val seeOtherDetails: LinearLayout = itemView.findViewById(R.id.llNotifItemDetails)
        val imgMessage: ImageView = itemView.findViewById(R.id.imgNotifEmailLogo)
    }

    /**
     * Clears and refills the constructor's list, then redraws every row because no per-item
     * changes are computed.
     */
    fun updateList(newDataSet: List<AnnouncementMessageData>){
        message.clear()
        message.addAll(newDataSet)
        notifyDataSetChanged()
    }

    interface OnSelectItemCallback{
        fun onSelect(item: AnnouncementMessageData)
    }

}
