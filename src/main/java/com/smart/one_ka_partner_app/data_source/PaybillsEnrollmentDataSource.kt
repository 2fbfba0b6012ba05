/*
 * Paybills enrollment result: onSuccess with no data, or onFailed with a message.
 */
package com.smart.one_ka_partner_app.data_source

interface PaybillsEnrollmentDataSource {
    interface Generic {
        fun onSuccess()
        fun onFailed(errorMessage: String)
    }
}
