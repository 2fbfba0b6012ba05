/*
 * Shows a list of ad images. Each ConsentData item's HTML body is cut down to an image URL, which
 * Glide loads into the image view of the item_ad_slider layout. The adapter holds the caller's
 * mutable list, so updateList swaps its contents in place and redraws every row.
 */
package com.smart.one_ka_partner_app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smart.one_ka_partner_app.models.ConsentData
import kotlinx.android.synthetic.main.item_ad_slider.view.*

class AdvertiseAdapter(private val context: Context, private val contentData: MutableList<ConsentData>) :
    RecyclerView.Adapter<AdvertiseAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: CardView = itemView.cc
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ad_slider, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contentData.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The body holds an HTML figure; strip the markup around the image URL
        val ss = contentData[position].details!!.body.replace("<figure class=\"image\"><img src=\"","").replace("\" /></figure>","")
        // If the body isn't in exactly that figure form, the replaces change nothing and Glide
        // gets the whole body as its source.
        Glide.with(context).load(ss).into(holder.itemView.imageAd)
        println("imagesss->$ss")
    }

    fun updateList(newDataSet: List<ConsentData>) {
        contentData.clear()
        contentData.addAll(newDataSet)
        notifyDataSetChanged()
    }
}
