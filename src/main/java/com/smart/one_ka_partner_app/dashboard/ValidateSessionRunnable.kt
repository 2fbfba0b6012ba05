/*
 * Delayed task that asks the fragment to fetch the PayMaya wallet balance.
 */
package com.smart.one_ka_partner_app.dashboard

class ValidateSessionRunnable (private val outer : ValidateSessionObserver) : Runnable {

   override fun run() {
       outer.outer.getPaymayaWalletBalance()
   }
}
