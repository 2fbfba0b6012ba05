/*
 * Supplies one shared cancellation listener whose onCancel does nothing.
 */
package com.smart.one_ka_partner_app.mpin

import android.os.CancellationSignal

object CancelSignalListener : CancellationSignal.OnCancelListener {
    override fun onCancel() {
    }
}
