/*
 * Forwards scanner errors to the UI thread, where a runnable logs them and closes the scan dialog.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import com.budiyev.android.codescanner.ErrorCallback

class CodeScannerErrorCallback(
    val fragment: ItemCatalogDetailsFragment
) : ErrorCallback {
    override fun onError(exception: Exception) {
        fragment.requireActivity().runOnUiThread(CodeScannerErrorRunnable(this,exception))
    }
}
