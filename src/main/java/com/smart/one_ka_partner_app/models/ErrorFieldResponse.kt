/*
 * Error body mapping each key to a list of GenericDropDownPaymaya objects.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.Expose

data class ErrorFieldResponse(
    @Expose val errors: Map<String, List<GenericDropDownPaymaya>>
)
