/*
 * When the dialog closes, removes the runnable from the shared handler, so the action delayed on
 * show never fires after dismissal.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.DialogInterface
import android.os.Handler

class SetDialogsDismissListener(
    private val handler: Handler,
    private val runnable: Runnable
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        handler.removeCallbacks(runnable)
    }
}
