/*
 * Wraps one typeIDDataDetails; type1 is var, so it can be reassigned after construction.
 */
package com.smart.one_ka_partner_app.models

data class typeDataDetails(
    var type1: typeIDDataDetails
)
