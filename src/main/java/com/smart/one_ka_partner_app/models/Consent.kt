/*
 * Serializable consent record whose isRequired and hasAgreed flags both default to false when the
 * constructor omits them.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class Consent(
    var id: String,
    var title: String,
    var body: String,
    var isRequired: Boolean = false,
    var hasAgreed: Boolean = false
) : Serializable
