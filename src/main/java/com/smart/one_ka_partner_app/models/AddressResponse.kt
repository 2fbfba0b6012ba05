/*
 * Pairs the reply's jsonapi header, typed as ConsentJsonApi, with its AddressData payload.
 */
package com.smart.one_ka_partner_app.models

data class AddressResponse(
    var jsonapi: ConsentJsonApi,
    val data: AddressData
)
