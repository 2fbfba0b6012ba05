/*
 * Wraps PaginationData under a JSON key named pagination, taken from the property name.
 */
package com.smart.one_ka_partner_app.models

data class PaginationMeta(var pagination: PaginationData)
