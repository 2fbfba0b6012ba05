/*
 * Wraps the list of partners found under the JSON data key.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaFunding(
        val data: List<PaymayaPartners>
)
