/*
 * Singleton dismiss listener whose callback is empty, so closing its dialog triggers nothing.
 */
package com.smart.one_ka_partner_app.dashboard

import android.content.DialogInterface

object MvprDataSharingDialogDismissListener : DialogInterface.OnDismissListener{

    override fun onDismiss(dialog: DialogInterface?) {

    }
}
