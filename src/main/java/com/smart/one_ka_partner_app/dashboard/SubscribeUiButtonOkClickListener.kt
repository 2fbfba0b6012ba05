/*
 * Closes the fragment's pending-status dialog, reached through the status observer, when the OK
 * button is clicked.
 */
package com.smart.one_ka_partner_app.dashboard

import android.view.View

class SubscribeUiButtonOkClickListener(private val outer: SubscribeUiStatusObserver) : View.OnClickListener {

    override fun onClick(view: View?) { outer.outer.bcPendingStatusDialog.dismiss() }
}
