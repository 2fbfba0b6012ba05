/*
 * The innermost level of a nested JSON shape, holding a single is_pin_enabled Boolean flag.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class inpinEnabledAttrivutesdata (
    @SerializedName("is_pin_enabled")
    val is_pin_enabled: Boolean
)
