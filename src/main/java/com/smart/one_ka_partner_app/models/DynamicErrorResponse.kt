/*
 * Error body pairing a numeric status with lists of messages keyed by field name.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.Expose

data class DynamicErrorResponse(
    val status: Int,
    @Expose val errors: Map<String, List<String>>
)
