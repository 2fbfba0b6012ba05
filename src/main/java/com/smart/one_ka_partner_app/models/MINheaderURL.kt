/*
 * Wraps the URL details under a data field, one level above the URL itself.
 */
package com.smart.one_ka_partner_app.models

data class MINheaderURL(var data: MINheaderURLDetails)
