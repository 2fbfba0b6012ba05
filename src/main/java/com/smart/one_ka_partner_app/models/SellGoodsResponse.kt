/*
 * Top-level reply whose data key holds exactly one SellGoodsData.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SellGoodsResponse(
    @SerializedName("data") var data: SellGoodsData
)
