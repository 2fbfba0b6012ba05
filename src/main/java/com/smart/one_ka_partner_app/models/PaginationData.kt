/*
 * Holds paging counters read from JSON, with snake_case keys mapped to camelCase through
 * SerializedName.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is var, so an instance can be updated in place after parsing.
 */
data class PaginationData(
    var total: Int,
    var count: Int,
    @SerializedName("per_page")
    var perPage: Int,
    @SerializedName("current_page")
    var currentPage: Int,
    @SerializedName("last_page")
    var lastPage: Int,
    @SerializedName("total_pages")
    var totalPages: Int
)
