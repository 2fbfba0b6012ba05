/*
 * Wrapper whose single data field holds one LoadStatusData result.
 */
package com.smart.one_ka_partner_app.models

data class LoadStatus(val data:LoadStatusData)
