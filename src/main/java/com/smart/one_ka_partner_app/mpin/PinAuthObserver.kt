/*
 * Reacts to a Boolean transaction result on behalf of PinAuthActivity, using that activity's
 * dialogs and analytics instance. A true value shows the pay bills success dialog and logs a
 * paybills_transaction event with isSuccess set to "true". A false value fills the error dialog
 * with a failure title and retry prompt, reveals its pay bills and end buttons, locks it open and
 * shows it. Either button dismisses the dialog and starts NavigationActivity as a fresh task.
 */
package com.smart.one_ka_partner_app.mpin

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.firebase.analytics.ktx.logEvent
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

class PinAuthObserver<T>(val activity: PinAuthActivity) : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        // A null emission throws NullPointerException here, so the observed value must be set to
        // true or false.
        if (t!!) {
            //displaying pay bills success dialog
            activity.payBillsSuccessDialog.show()
            activity.firebaseAnalytics.logEvent("paybills_transaction") {
                param("isSuccess", "true")
            }
        } else {
            val errorMessage = "Transaction Failed"
            val tvTitle: TextView =
                activity.errMsgDialog.findViewById(R.id.title)
            tvTitle.setText(errorMessage)

            val message = "Please try again"
            val tvMessage: TextView =
                activity.errMsgDialog.findViewById(R.id.message)
            tvMessage.setText(message)

            val button: Button =
                activity.errMsgDialog.findViewById(R.id.btnPayBills)
            button.setVisibility(View.VISIBLE)


            var btnEnd: ImageButton? =
                activity.errMsgDialog.findViewById(R.id.btnEnd)
            btnEnd!!.setVisibility(View.VISIBLE)

            // Back presses and outside taps cannot close the dialog, so the user must leave
            // through one of the two buttons.
            activity.errMsgDialog.setCancelable(false)
            activity.errMsgDialog.show()

            var btnPayBills: Button? =
                activity.errMsgDialog.findViewById(R.id.btnPayBills)
            btnPayBills!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.errMsgDialog.dismiss()
                        val intent = Intent(activity, NavigationActivity::class.java)
                        // The receiving screen must match this key and value literally; the end
                        // button sends no such extra.
                        intent.putExtra(
                            "DashboardFragment.EXTRA_FLAG",
                            "FROM_PAY_BILLS"
                        )
                        // Together these flags clear the existing task, so the back stack no
                        // longer holds this activity.
                        intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        activity.startActivity(intent)
                    }
                })

            btnEnd!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.errMsgDialog.dismiss()
                        val intent = Intent(activity.baseContext, NavigationActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        activity.startActivity(intent)
                        // Finishes the PIN activity explicitly after launching the fresh task.
                        activity.finish()
                    }
                })
        }
    }
}
