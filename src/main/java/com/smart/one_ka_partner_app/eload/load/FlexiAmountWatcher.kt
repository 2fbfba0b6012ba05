/*
 * Enables or disables the amount dialog's proceed button as the user types in the fragment's
 * amount field. Empty text shows the disabled drawable and gives the button a click handler that
 * does nothing. Any text shows the primary drawable and sends clicks to the fragment's
 * proceedOnClick. Only onTextChanged does any work.
 */
package com.smart.one_ka_partner_app.eload.load

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

import androidx.core.content.ContextCompat

import com.smart.one_ka_partner_app.R

class FlexiAmountWatcher(private val fragment: MobilePromoListFragment) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (text == null || text.isEmpty()) {
            fragment.amountDialog.findViewById<Button>(R.id.proceedBtn).background =
                    ContextCompat.getDrawable(fragment.mobileLoadActivity, R.drawable.btn_disabled)
                // The listener is replaced, not just left in place, so a handler set while the
                // field held text stops firing once the field is emptied.
                fragment.amountDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener() {
                }
        } else {
            fragment.amountDialog.findViewById<Button>(R.id.proceedBtn).background =
                    ContextCompat.getDrawable(fragment.mobileLoadActivity, R.drawable.btn_primary)
                fragment.amountDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener() {
                    fragment.proceedOnClick()
                }
            }
        }

        override fun afterTextChanged(text: Editable?) {}
    }
