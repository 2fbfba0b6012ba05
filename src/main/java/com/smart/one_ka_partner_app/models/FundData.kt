/*
 * Wraps the list of FundCategories found under the JSON key data.
 */
package com.smart.one_ka_partner_app.models

data class FundData(
    val data:List<FundCategories>
)
