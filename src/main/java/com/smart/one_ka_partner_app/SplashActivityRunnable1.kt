/*
 * Runnable wrapper that routes onward by calling the splash activity's start().
 */
package com.smart.one_ka_partner_app

internal class SplashActivityRunnable1(private val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.start()
    }

}
