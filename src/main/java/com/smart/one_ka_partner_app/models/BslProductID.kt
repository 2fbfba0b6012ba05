/*
 * Gson model that reads "product_id" into productID, with amount nullable because it may be
 * absent.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class BslProductID(
    @SerializedName("product_id")
    val productID: String,
    val amount: String?
)
