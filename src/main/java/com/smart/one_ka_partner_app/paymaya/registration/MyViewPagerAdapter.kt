/*
 * Supplies the ViewPager's pages. Each page inflates the layout of the Model constant at that
 * position and is added to the container. destroyItem removes the page again. The inflated View
 * itself is the page key, which isViewFromObject compares by identity.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The video selfie tutorial: one page per Model constant, in declaration order.
 */
class MyViewPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // attachToRoot is false, so the view is added once, by the addView call that follows.
        val layout = LayoutInflater.from(context).inflate(Model.values()[position].layoutResId, collection, false)
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = Model.values().size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
