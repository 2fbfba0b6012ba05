/*
 * Provider attributes decoded by Gson; the flexible-load flag arrives as an integer, unlike the
 * other Boolean flags.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProviderDetails(
    val title: String,
    var name: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("is_mobile") val isMobile: Boolean,
    @SerializedName("max_digits") val maxDigits: Int,
    @SerializedName("is_flexible_load_enabled") val flexibleLoadEnabled: Int,
    @SerializedName("has_nbo") val hasNBO: Boolean,
    val logo: String
) : Serializable {

    /**
     * Treats only the value 1 as enabled, so 0, 2 or -1 all return false.
     */
    public fun isFlexiEnabled(): Boolean {
        return flexibleLoadEnabled == 1
    }
}
