/*
 * Returns the phone number of an active SIM. On API 22 and above it asks SubscriptionManager for
 * slots 0 and 1; below that it reads TelephonyManager.line1Number.
 */
package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

object SimNumberHelper {
    fun getInfo(context: Context): String {
        return if (Build.VERSION.SDK_INT >= 22) {
            val  localSubscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val sim1 = localSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0)
            val sim2 = localSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1)
            // With both SIMs active only slot 0's number is returned; no active slot yields "".
            val result: String =
            if(sim1!=null || sim2!=null){
                (sim1 ?: sim2)!!.number
            }else{""}
            return result
        }else{
            val tManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val result: String = tManager.line1Number
            return result
        }
    }
}
