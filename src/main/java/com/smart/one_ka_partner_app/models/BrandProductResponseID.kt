/*
 * Wraps a BrandandProductData value under the JSON key data, reassignable through var.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class BrandProductResponseID(
    @SerializedName("data"  ) var data  : BrandandProductData
)
