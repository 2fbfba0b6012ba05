/*
 * Wraps one entry of BcRegister's errors list, holding nullable message text.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class BcRegistersErrors(
    val message: String?,
) : Serializable
