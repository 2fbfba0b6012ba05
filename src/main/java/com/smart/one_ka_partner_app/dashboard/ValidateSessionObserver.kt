/*
 * Reacts to a session check. A true result during a swipe refresh reloads the dashboard data,
 * while false wipes data, logs the user out and sends them to login. Null is ignored, and a true
 * result outside a swipe refresh does nothing.
 */
package com.smart.one_ka_partner_app.dashboard

import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.lifecycle.Observer
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.utils.WipeData

class ValidateSessionObserver(val outer: DashboardFragment) : Observer<Boolean> {

    override fun onChanged(successEvent: Boolean?) {

        if (successEvent != null) {
            if (successEvent) {
                // Only refresh-triggered checks reload; the flag is cleared below, so a later true
                // event without a new swipe is ignored.
                if (outer.isSwipeRefresh) {
                    outer.thresholdViewModel.getAutoReplenish()
                    outer.walletViewModel.refreshLoadBalance()
                    outer.viewMVPRModel.getMVPRauth()
                    outer.MVPRlogoActions()


                    // The wallet balance fetch is deferred two seconds through
                    // ValidateSessionRunnable, so it runs after the calls that follow have been
                    // issued.
                    Handler().postDelayed(ValidateSessionRunnable(this), 2000)

                    outer.bcRegisterStatusViewModel.bcRegisterStatus()
                    outer.backPaybillsEnroll()

                    outer.isFirstOpenDashboard = false

                    System.out.println("www->isSwipeRefresh")
                    outer.isSwipeRefresh = false

                    System.out.println("www->have active session")

                    outer.cmsAPIresponse()

                }
            } else {
                Toast.makeText(
                    outer.requireActivity(),
                    "Your session has expired or you do not have active session.",
                    Toast.LENGTH_SHORT
                ).show()
                // Data is wiped before the login screen starts with clear-task flags, which remove
                // the dashboard from the back stack.
                WipeData.LogOut(outer.requireActivity())
                with(outer.requireActivity()) {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
                outer.requireActivity().finish()
            }
        }
    }

}
