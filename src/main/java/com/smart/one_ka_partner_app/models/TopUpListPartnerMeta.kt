/*
 * Holds paging fields for top-up lists: total is a string, while page, perPage and lastPage are
 * integers.
 */
package com.smart.one_ka_partner_app.models

data class TopUpListPartnerMeta(
     var total: String,
     var page: Int,
     var perPage: Int,
    var lastPage: Int)
