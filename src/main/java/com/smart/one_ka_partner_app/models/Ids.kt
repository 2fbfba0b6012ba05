/*
 * Wraps a list of Id values under one data property.
 */
package com.smart.one_ka_partner_app.models

data class Ids(
    val data: List<Id>
)
