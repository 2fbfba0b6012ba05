/*
 * The middle level, where Gson reads the JSON object under attributes into
 * inpinEnabledAttrivutesdata.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ispinEnabledAttributes
    (@SerializedName("attributes")
     val attributes: inpinEnabledAttrivutesdata)
