/*
 * Pager adapter over a fixed list of title and fragment pairs.
 */
package com.smart.one_ka_partner_app.auth.register

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.smart.one_ka_partner_app.models.ParentConsentFragment

/**
 * One page per parent consent, titled with the parent's title.
 */
class ParentConsentsViewPagerAdapter(
    private val list: List<ParentConsentFragment>,
    manager: FragmentManager
) : FragmentStatePagerAdapter(manager) {

    override fun getCount(): Int = list.size

    /**
     * The fragment instance held in the list is returned every time this is asked for.
     */
    override fun getItem(position: Int): Fragment = list[position].fragment

    override fun getPageTitle(position: Int): CharSequence? = list[position].title
}
