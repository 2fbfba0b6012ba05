/*
 * Wraps one non-null string property, self, with no serialized-name annotation.
 */
package com.smart.one_ka_partner_app.models

data class selfDetails(
    val self:String
)
