/*
 * Wraps a list of CategorizedBiller entries in a single data property.
 */
package com.smart.one_ka_partner_app.models

data class CategorizedBillers(
    val data: List<CategorizedBiller>
)
