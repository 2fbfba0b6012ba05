/*
 * Carries the list of billers together with a Meta object for the listing.
 */
package com.smart.one_ka_partner_app.models

data class Billers(
    val billers: List<Biller>,
    val meta: Meta
)
