/*
 * Wraps one item: the JSON attributes object becomes sellGoods, stored beside its id.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SellGoodsData (
    @SerializedName("attributes") var sellGoods: SellGoods,
    @SerializedName("id") var id: String
): Serializable
