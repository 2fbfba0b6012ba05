/*
 * Applies one scan result to the fragment on the UI thread. The fragment's scanTag chooses which
 * text field gets the text. The chosen field's cursor is then moved to the end, the barcode dialog
 * is dismissed and the scanner preview is stopped. Every branch reads views through view!!, so it
 * throws if the fragment has no view by the time it runs.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.widget.EditText
import com.google.zxing.Result
import com.smart.one_ka_partner_app.R

class CodeScannerDecodeRunnable(
    private val callback: CodeScannerDecodeCallback,
    private val result: Result
) : Runnable {
    override fun run() {
        // A scanTag that matches none of the three tags leaves the fields, the dialog and the
        // preview as they are.
        when (callback.fragment.scanTag) {
            ItemCatalogDetailsFragment.TAG_SCAN_SERIAL_NUMBER -> {
                callback.fragment.view!!.findViewById<EditText>(R.id.editSerialNumber)
                    .setText(result.text.toString())
                // Placing the cursor at the end of the new text lets the user keep typing after
                // it.
                callback.fragment.view!!.findViewById<EditText>(R.id.editSerialNumber)
                    .setSelection(callback.fragment.view!!.findViewById<EditText>(R.id.editSerialNumber).length());
                callback.fragment.barcodedialog.dismiss()
                callback.fragment.codeScanner.stopPreview()
            }
            ItemCatalogDetailsFragment.TAG_SCAN_MOBILE_NUMBER -> {

                // Strip the country or trunk prefix from the scanned mobile number
                var mobileCode = result.text.toString().take(3)
                // This is checked first because take(3) of "+639…" is "+63", which the next branch
                // would not match; for example, "+639171234567" becomes "171234567".
                if (result.text.toString().contains("+639")){
                    callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                        .setText(result.text.toString().replace("+639",""))
                } else if(mobileCode.contains("639")){
                    // For example, "639171234567" has the prefix "639", so three characters are
                    // dropped, giving "171234567".
                    callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                        .setText(result.text.toString().substring(3,result.text.toString().length))
                }else if(mobileCode.contains("09")){
                    // For example, "09171234567" has the prefix "091", which contains "09", so two
                    // characters are dropped, giving "171234567".
                    callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                        .setText(result.text.toString().substring(2,result.text.toString().length))
                }else if(result.text.toString().length == 10 && result.text[0].toString()  == "9"){
                    callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                        .setText(result.text.toString().substring(1,result.text.toString().length))
                }else {
                    // Anything else is copied unchanged.
                    callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                        .setText(result.text.toString())
                }
                callback.fragment.view!!.findViewById<EditText>(R.id.editSIM)
                    .setSelection(callback.fragment.view!!.findViewById<EditText>(R.id.editSIM).length())
                callback.fragment.barcodedialog.dismiss()
                callback.fragment.codeScanner.stopPreview()

            }
            ItemCatalogDetailsFragment.TAG_SCAN_IMEI -> {
                callback.fragment.view!!.findViewById<EditText>(R.id.editIMEI)
                    .setText(result.text.toString())
                callback.fragment.view!!.findViewById<EditText>(R.id.editIMEI)
                    .setSelection(callback.fragment.view!!.findViewById<EditText>(R.id.editIMEI).length())
                callback.fragment.barcodedialog.dismiss()
                callback.fragment.codeScanner.stopPreview()
            }
        }
    }
}
