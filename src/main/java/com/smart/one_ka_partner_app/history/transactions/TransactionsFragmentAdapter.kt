package com.smart.one_ka_partner_app.history.transactions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.smart.one_ka_partner_app.models.ParentConsentFragment

/**
 * One page per item, titled by the item, for a TabLayout set up with the pager.
 */
class TransactionsFragmentAdapter(
    private val items: List<ParentConsentFragment>,
    manager: FragmentManager
) : FragmentStatePagerAdapter(manager) {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getPageTitle(position: Int): CharSequence? = items[position].title
}
