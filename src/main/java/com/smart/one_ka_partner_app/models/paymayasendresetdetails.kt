/*
 * Wraps one nullable email string that Gson writes and reads under the JSON key value.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class paymayasendresetdetails(

    @SerializedName("value")
    val email: String?

)
