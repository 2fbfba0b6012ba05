/*
 * Wraps the Billers payload as the listings field nested inside BillersData.
 */
package com.smart.one_ka_partner_app.models

data class BillerListing(
    val listings: Billers
)
