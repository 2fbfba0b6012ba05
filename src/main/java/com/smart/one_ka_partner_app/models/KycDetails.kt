/*
 * Pair of type and id strings, nested as the data field inside KycResponse.
 */
package com.smart.one_ka_partner_app.models

data class KycDetails(val type:String,val id:String)
