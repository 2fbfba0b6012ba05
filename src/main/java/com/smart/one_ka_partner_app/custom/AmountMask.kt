package com.smart.one_ka_partner_app.custom

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

/**
 * TextWatcher that strips the input to digits and writes the masked result back in
 * afterTextChanged.
 */
class AmountMask : TextWatcher {
    private var current = ""
    private var updatedText: String? = null
    private var editing = false

    /**
     * Replaces the content of the editable with the masked text built in
     * [onTextChanged]. The [editing] flag keeps this replacement from
     * being processed again.
     *
     * @see TextWatcher
     */
    override fun afterTextChanged(editable: Editable) {
        // Clearing and inserting below fire this watcher's callbacks again; the flag makes those
        // nested calls return at once.
        if (editing) return
        editing = true

        // Reset values
        editable.clear()
        editable.insert(0, updatedText)

        // Mark to false
        editing = false
    }

    /**
     * Called before the text is changed. Nothing is done here.
     *
     * @see TextWatcher
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int)
    {
        // Do nothing.
    }

    /**
     * Called when the text has changed. Keeps only the digits of the input
     * and stores the masked text to be applied in [afterTextChanged].
     *
     * @see TextWatcher
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Skips the text this watcher wrote itself, so a masked value is not processed a second
        // time.
        if (text.toString() != updatedText && !editing) {
            var userInput = text.toString().replace("\\D".toRegex(), "")

            // Two digits or fewer are shown as typed, with no mask.
            if (userInput.length <= MIN_LENGTH) {
                updatedText = userInput

            } else {

                // Digits past the ninth are dropped.
                if (userInput.length > MAX_LENGTH) {
                    userInput = userInput.substring(0, MAX_LENGTH)

                }

                if (userInput.length <= MAX_LENGTH) {
                    // Append a fixed ".00" suffix to the digits
                    updatedText = String.format(Locale.US, "%s.00", userInput)

                } else {
                    println("DMS->")
                    updatedText = Unit.toString()
                }
            }
        }
    }

    companion object {
        private const val MIN_LENGTH: Int = 2
        private const val MAX_LENGTH: Int = 9
    }
}
