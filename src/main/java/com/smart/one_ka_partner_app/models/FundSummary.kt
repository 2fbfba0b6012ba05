/*
 * Wraps a single FundDetails object found under the JSON key data.
 */
package com.smart.one_ka_partner_app.models

data class FundSummary(
    val data:FundDetails
)
