/*
 * Maps the android key of a logo object to its Android-specific image data.
 */
package com.smart.one_ka_partner_app.models

data class PartnerLogo(
    val android:PartnerLogoAndroid
)
