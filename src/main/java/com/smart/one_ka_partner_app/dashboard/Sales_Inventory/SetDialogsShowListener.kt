/*
 * Posts the runnable on the handler 2500 ms after the dialog appears; the dismiss listener cancels
 * it if it is still pending.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.DialogInterface
import android.os.Handler

class SetDialogsShowListener(
    private val handler: Handler,
    private val runnable: Runnable
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        handler.postDelayed(runnable, 2500)
    }

}
