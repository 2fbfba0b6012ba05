/*
 * Pairs an enabled flag with its spiel text for each service entry in PaymayaServiceData.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymayaServiceDataDetails(
    val enabled: Boolean,
    val spiel: String
) : Serializable {
}
