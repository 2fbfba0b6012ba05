/*
 * Wraps one entry of BcRegister's message list, holding nullable detail text.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class BcRegisters(
    val detail: String?,
) : Serializable
