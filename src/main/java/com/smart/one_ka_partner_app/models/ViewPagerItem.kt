package com.smart.one_ka_partner_app.models

import androidx.fragment.app.Fragment

/**
 * A pager page and its tab title; it holds a Fragment, so it is not Serializable.
 */
data class ViewPagerItem(
    val fragment: Fragment,
    val title: String
)
