/*
 * Response wrapper holding the list of LocationData items in its read-only data property.
 */
package com.smart.one_ka_partner_app.models

data class LocationResponse(val data: List<LocationData>)
