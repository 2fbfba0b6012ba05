/*
 * Logs the scanner error's message and dismisses the barcode dialog, but unlike the decode path it
 * leaves the preview running.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.util.Log

class CodeScannerErrorRunnable(
    private val callback: CodeScannerErrorCallback,
    private val exception: Exception
) : Runnable {
    override fun run() {
        Log.v("error:", " " + exception.message)
        callback.fragment.barcodedialog.dismiss()
    }
}
