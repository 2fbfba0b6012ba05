/*
 * Groups FundCategory items under one category id and title.
 */
package com.smart.one_ka_partner_app.models

data class FundCategories(
    val id: String,
    val title: String,
    val list: List<FundCategory>
)
