package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The wallet balance after a reload; value is a number.
 */
data class balanceExecutePaymayaDetails(
    @SerializedName("available_balance")
    val availableBalance: AmountProcessMoneyCode
) : Serializable
