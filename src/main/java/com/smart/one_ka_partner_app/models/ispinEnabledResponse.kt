/*
 * The outer level of the shape, so the flag is read as data.attributes.is_pin_enabled.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ispinEnabledResponse
(@SerializedName("data")
 val data:ispinEnabledAttributes)
