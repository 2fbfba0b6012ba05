/*
 * Wrapper whose single data field holds the LoadBalanceDetails of a balance load.
 */
package com.smart.one_ka_partner_app.models

data class LoadBalance(val data:LoadBalanceDetails)
