/*
 * Serializable id-name pair; data class equality compares both fields.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class StringID(var id: String, var name: String): Serializable {
}
