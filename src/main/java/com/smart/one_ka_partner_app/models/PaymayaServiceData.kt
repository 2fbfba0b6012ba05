/*
 * Describes which payment services are switched on, parsed by Gson from a JSON object with
 * hyphenated keys, each mapped by SerializedName to one of eleven same-typed properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by reflection, so a key missing from the JSON can leave a non-null property
 * null. Serializable lets the object go into an Intent or Bundle.
 */
data class PaymayaServiceData(
    @SerializedName("qr") val qr: PaymayaServiceDataDetails,
    @SerializedName("top-up") val topUp: PaymayaServiceDataDetails,
    @SerializedName("shop") val shop: PaymayaServiceDataDetails,
    @SerializedName("bills-pay") val billPay: PaymayaServiceDataDetails,
    @SerializedName("padala-send") val padalaSend: PaymayaServiceDataDetails,
    @SerializedName("add-money") val addMoney: PaymayaServiceDataDetails,
    @SerializedName("wu-claim") val wuClaim: PaymayaServiceDataDetails,
    @SerializedName("padala-claim") val padalaClaim: PaymayaServiceDataDetails,
    @SerializedName("instapay") val instapay: PaymayaServiceDataDetails,
    @SerializedName("card") val card: PaymayaServiceDataDetails,
    @SerializedName("advance") val advance: PaymayaServiceDataDetails
) : Serializable {
}
