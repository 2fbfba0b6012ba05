/*
 * Handles a tap on the resend link: shows a short toast, restarts the countdown through the
 * fragment, then requests a new email OTP for the address currently typed in the dialog.
 */
package com.smart.one_ka_partner_app.dashboard

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue

class TimerEmailResendClickListener(private val outer: EmailOtpTimer) : View.OnClickListener {

    override fun onClick(view: View) {
        val toast =Toast.makeText(outer.outer.requireActivity(),outer.outer.getResources().getString(R.string.resend_otp_prompt),Toast.LENGTH_SHORT)
        toast.show()
        outer.outer.callTimer()
        outer.outer.profileViewModel.requestEmailOTP(outer.outer.validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue())
    }
}
