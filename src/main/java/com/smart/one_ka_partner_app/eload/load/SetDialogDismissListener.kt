package com.smart.one_ka_partner_app.eload.load

import android.content.DialogInterface

// Dialog listener (called when the dialog is closed)
internal object SetDialogDismissListener: DialogInterface.OnDismissListener {
    /**
     * A null dialog is skipped by the safe call; one shared instance serves every dialog.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

}
