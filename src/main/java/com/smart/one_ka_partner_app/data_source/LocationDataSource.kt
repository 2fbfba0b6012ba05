/*
 * Location result: successful with the LocationResponse, or failed with a message.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.LocationResponse

interface LocationDataSource {
    interface OnLocationReceived {
        fun successful(response: LocationResponse)
        fun failed(errorMessage: String)
    }
}
