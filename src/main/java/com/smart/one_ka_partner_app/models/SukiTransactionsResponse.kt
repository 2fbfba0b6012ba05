/*
 * Holds one page of list items read from the JSON "data" key, plus its pagination metadata.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SukiTransactionsResponse (
    @SerializedName("data")
    var sukiTransactions: List<SukiTrans>,
    var meta: PaginationMeta
)
