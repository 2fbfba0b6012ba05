/*
 * Retailer types result, delivered through OnLocationReceived: successful with the
 * RetailerTypesResponse, or failed with a message.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.RetailerTypesResponse

interface RetailerTypeDataSource {
    interface OnLocationReceived {
        fun successful(response: RetailerTypesResponse)
        fun failed(errorMessage: String)
    }
}
