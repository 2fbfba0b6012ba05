/*
 * Passes each decoded scan result to the UI thread, where a runnable writes it into the fragment's
 * fields.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import com.budiyev.android.codescanner.DecodeCallback
import com.google.zxing.Result

class CodeScannerDecodeCallback(
    val fragment: ItemCatalogDetailsFragment
) : DecodeCallback {
    override fun onDecoded(result: Result) {
        fragment.requireActivity().runOnUiThread(CodeScannerDecodeRunnable(this,result))
    }

}
