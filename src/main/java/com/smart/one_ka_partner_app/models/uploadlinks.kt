/*
 * Groups five uploadlinksData entries, one per JSON key: front and back of primary and secondary
 * IDs, plus liveness.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin property names equal the JSON keys, so each annotation repeats its property name.
 */
data class uploadlinks(
    @SerializedName("ID_FRONT_SECONDARY")
    val ID_FRONT_SECONDARY:uploadlinksData,
    @SerializedName("ID_FRONT_PRIMARY")
    val ID_FRONT_PRIMARY:uploadlinksData,
    @SerializedName("LIVENESS")
    val LIVENESS:uploadlinksData,
    @SerializedName("ID_BACK_SECONDARY")
    val ID_BACK_SECONDARY:uploadlinksData,
    @SerializedName("ID_BACK_PRIMARY")
    val ID_BACK_PRIMARY:uploadlinksData

)
