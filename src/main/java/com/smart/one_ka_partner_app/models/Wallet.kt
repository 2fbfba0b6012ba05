/*
 * Holds a single wallet value as a string.
 */
package com.smart.one_ka_partner_app.models

data class Wallet(val wallet: String)
