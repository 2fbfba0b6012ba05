/*
 * One key and value choice, held in a BillerMeta options list.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class BillerMetaOptions(
    val key: String,
    val value: String
): Serializable
