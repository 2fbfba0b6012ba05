/*
 * Status result in which only message and error may be null, and only response_code is renamed for
 * Gson.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class LoadStatusData(val keyword:String, @SerializedName("response_code")val responseCode:String, val message:String?, val error:String?)
