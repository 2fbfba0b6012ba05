/*
 * Describes one input field of a biller, read through Gson, whose type string picks a ViewType.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BillerMeta(
    val label: String,
    val field: String,
    val type: String,
    @SerializedName("is_required")
    val isRequired: Boolean,
    val value: String,
    val options: List<BillerMetaOptions>,
    val hidden: Any?,
): Serializable {
    /**
     * Matching is exact and case-sensitive, so for example "number" or "Dropdown " with a trailing
     * space both map to ViewType.NULL.
     */
    val viewType get() = when(type) {
        "Number" -> ViewType.NUMBER
        "mobilenumber" -> ViewType.MOBILE_NUMBER
        "Textarea" -> ViewType.TEXTAREA
        "Dropdown" -> ViewType.OPTIONS
        "Calendar" -> ViewType.CALENDAR
        "Text" -> ViewType.TEXT
        "Year" -> ViewType.YEAR
        "Month" -> ViewType.MONTH
        else -> ViewType.NULL
    }
}
