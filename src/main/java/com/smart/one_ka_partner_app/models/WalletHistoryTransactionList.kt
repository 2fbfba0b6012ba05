package com.smart.one_ka_partner_app.models

/**
 * meta is the flat pagination object (total, count, per_page, current_page, last_page, total_pages).
 */
data class WalletHistoryTransactionList(
    val data: List<Transaction>,
    val meta: PaginationData
)
