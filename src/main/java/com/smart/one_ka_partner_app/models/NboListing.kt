/*
 * Wraps NboListingSource under data; unlike the transaction models, it is not Serializable.
 */
package com.smart.one_ka_partner_app.models

data class NboListing(
    val data: NboListingSource
)
