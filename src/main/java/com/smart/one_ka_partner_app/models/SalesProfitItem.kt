/*
 * Wraps SalesProfitAttributes under the JSON key attributes, matched by the property name without
 * an annotation.
 */
package com.smart.one_ka_partner_app.models

data class SalesProfitItem(
    val attributes: SalesProfitAttributes
)
