/*
 * Holds one sale item's attributes as Gson reads them from JSON, with each field bound to its
 * snake_case key through @SerializedName.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only product_type and imei are nullable, and Serializable lets the whole item be written with
 * Java serialization.
 */
data class SellGoods (
    @SerializedName("product_type") var product_type: String?,
    @SerializedName("brand_id") var brand_id: String,
    @SerializedName("brand_name") var brand_name: String,
    @SerializedName("product_id") var product_id: String,
    @SerializedName("product_name") var product_name: String,
    @SerializedName("serial_number") var serial_number: String,
    @SerializedName("min") var min: String,
    @SerializedName("imei") var imei: String?,
    @SerializedName("expiry_date") var ExpirationDate: String,
    @SerializedName("item_status") var Item_status: String
): Serializable
