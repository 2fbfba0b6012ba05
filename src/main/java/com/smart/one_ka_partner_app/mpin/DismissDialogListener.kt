/*
 * Shared listener that calls dismiss on whichever dialog reports dismissal.
 */
package com.smart.one_ka_partner_app.mpin

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        di.dismiss()
    }
}
