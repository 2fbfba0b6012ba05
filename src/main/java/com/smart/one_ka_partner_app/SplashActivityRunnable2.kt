/*
 * Runnable that, when run, hands control to the given SplashActivity's start().
 */
package com.smart.one_ka_partner_app

internal class SplashActivityRunnable2(private val activity: SplashActivity) : Runnable {

    override fun run() {
        activity.start()
    }
}
