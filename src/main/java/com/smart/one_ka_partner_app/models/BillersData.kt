/*
 * Outermost wrapper: its data field holds the BillerListing, which holds Billers.
 */
package com.smart.one_ka_partner_app.models

data class BillersData(
    val data: BillerListing
)
