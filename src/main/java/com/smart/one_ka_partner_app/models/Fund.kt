/*
 * Wraps a single FundDetails object under the data field.
 */
package com.smart.one_ka_partner_app.models

data class Fund(
    val data:FundDetails
)
