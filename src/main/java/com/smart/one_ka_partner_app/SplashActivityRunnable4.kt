/*
 * Runnable wrapper whose run simply calls start() on the held SplashActivity.
 */
package com.smart.one_ka_partner_app

internal class SplashActivityRunnable4(private val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.start()
    }

}
