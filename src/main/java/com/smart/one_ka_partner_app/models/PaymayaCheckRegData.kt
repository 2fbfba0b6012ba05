/*
 * Groups type, id, attributes and links; Java serialization also needs the nested attribute and
 * link types to be Serializable.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymayaCheckRegData(val type: String, val id: String, val attributes: PaymayaCheckRegDetails, val links: selfDetails): Serializable
