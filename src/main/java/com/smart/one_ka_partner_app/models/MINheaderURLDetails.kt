/*
 * Holds the single URL string carried inside MINheaderURL's data field.
 */
package com.smart.one_ka_partner_app.models

data class MINheaderURLDetails(val url: String)
