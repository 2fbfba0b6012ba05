/*
 * On a true event, schedules a random campaign lookup 1.5 seconds later; false and null values are
 * ignored.
 */
package com.smart.one_ka_partner_app.dashboard

import android.os.Handler
import androidx.lifecycle.Observer

class RandomCampaignObserver(val outer: DashboardFragment) : Observer<Boolean> {

    override fun onChanged(successEvent: Boolean?) {
        if (successEvent != null) {
            if (successEvent) {

                Handler().postDelayed(RandomCampaignRunnable(this), 1500)
            }
        }
    }
}
