/*
 * Carries the category name read from a category's "attributes" object.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PromoCategoryDetails(
    val name: String,
) : Serializable
