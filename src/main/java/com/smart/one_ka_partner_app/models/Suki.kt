/*
 * Serializable id, name and number record; isPaid defaults to an empty string.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class Suki(var id: String, var name: String,
                var number: String, var isPaid: String = ""): Serializable
