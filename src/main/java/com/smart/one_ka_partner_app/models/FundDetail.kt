/*
 * Holds an amount, payentChannel and billerName, all nullable, so readers must handle absent
 * values.
 */
package com.smart.one_ka_partner_app.models

data class FundDetail(
    val amount:Double?,
    val payentChannel:String?,
    val billerName:String?
)
