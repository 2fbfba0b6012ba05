/*
 * Holds an authentication reply whose only field, data, may be null.
 */
package com.smart.one_ka_partner_app.models

data class MINauthResponse(var data: String?)
