/*
 * Bundles MVPR header details with a nullable registration flag and URL.
 */
package com.smart.one_ka_partner_app.models

data class MVPRauthDetails(
    val headers: MVPRHeaderDetails,
    val is_mvpr_registered: String?,
    val url: String?
)
