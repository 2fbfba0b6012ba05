/*
 * Holds the partner logo string given for the hdpi density bucket.
 */
package com.smart.one_ka_partner_app.models

data class PartnerLogoAndroid(
    val hdpi:String
)
