/*
 * Groups a field name, a value to observe and the field names to hide.
 */
package com.smart.one_ka_partner_app.models

data class BillerMetaHidden(
    val fieldName: String,
    val valueToObserve: String,
    val fieldsToHide: List<String>
)
