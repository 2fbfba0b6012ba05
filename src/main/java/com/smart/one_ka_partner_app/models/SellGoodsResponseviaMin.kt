/*
 * Top-level reply whose data key holds a list of SellGoodsData.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SellGoodsResponseviaMin(
    @SerializedName("data") var data: List<SellGoodsData>

)
