/*
 * Counts down the email OTP resend delay inside the fragment's validation dialog, rewriting the
 * same two TextViews on every tick. Each tick shows the helper label, disables the countdown view
 * and writes the remaining time. On finish the label is hidden and the countdown becomes a resend
 * link whose listener restarts the flow.
 */
package com.smart.one_ka_partner_app.dashboard

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.smart.one_ka_partner_app.R

//OTP timer
class EmailOtpTimer(val outer: DashboardFragment, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval)
{

    /**
     * The listener is given this timer so it can reach the fragment and its dialog.
     */
    override fun onFinish() {
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility = View.GONE
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).isEnabled = true
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).text = "Resend Code"
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).setTextColor(Color.parseColor("#0993fc"))
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).setOnClickListener(TimerEmailResendClickListener(this))
    }


    override fun onTick(millisUntilFinished: Long) {

        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility = View.VISIBLE
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).setEnabled(false)

        // Seconds are truncated, and only values below 10 get a leading zero: 9500 ms gives 00:09,
        // while 45000 ms gives 00:45.
        val totSec = millisUntilFinished / 1000
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).setText(if (totSec < 10) "00:0" + totSec else "00:" + totSec)
        outer.validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).setTextColor(Color.parseColor("#565656"))

    }

}
