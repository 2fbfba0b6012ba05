/*
 * Holds one biller's icon and name as two plain strings.
 */
package com.smart.one_ka_partner_app.models

data class CategorizedBiller(
    val icon: String,
    val name: String
)
