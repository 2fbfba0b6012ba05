/*
 * Prints "success" to standard output for a true event; false and null produce no output.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

object SubscribeUiSuccessObserver : Observer<Boolean>{

    override fun onChanged(successEvent: Boolean?) {
        if (successEvent != null) {
            if (successEvent) {
                System.out.println("success")
            }
        }
    }
}
