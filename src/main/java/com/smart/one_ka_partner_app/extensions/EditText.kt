package com.smart.one_ka_partner_app.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Returns a string value of the given [EditText].
 *
 * @return The [String] value of the given [EditText].
 */
fun EditText.stringValue() = this.text.toString()

/**
 * The same value as [stringValue], read as a property.
 */
val EditText.stringValue get() = this.text.toString()

/**
 * Returns an int value of the given [EditText].
 *
 * @return The [Int] value of the given [EditText].
 */
fun EditText.intValue() = this.text.toString().toInt()


/**
 * Checks if given [EditText] has any value in it or not.
 *
 * @return The boolean value if the [EditText] has any value in it or not.
 */
fun EditText.hasValue() = !this.text.isNullOrBlank()

/**
 * Formats digits with US comma grouping as the user types, e.g. "1234567" becomes "1,234,567".
 * Text that does not parse as a Long, such as empty input, is left as typed.
 */
fun EditText.digitTextChanged() {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Detached while this listener rewrites the text, since setText would otherwise
            // re-enter afterTextChanged.
            this@digitTextChanged.removeTextChangedListener(this)
            try {
                var originalString = s.toString()

                if (originalString.contains(",")) {
                    // Strips the grouping commas added on the previous pass so the value parses
                    // again.
                    originalString = originalString.replace(",".toRegex(), "")
                }
                val enteredValue = originalString.toLong()
                // Locale.US keeps the separator a comma, matching the comma stripped above.
                val format = NumberFormat.getInstance(Locale.US) as DecimalFormat
                format.applyPattern("#,###,###,###")
                val formattedString = format.format(enteredValue)

                this@digitTextChanged.setText(formattedString)
                // setText moves the cursor, so it is put back at the end.
                this@digitTextChanged.setSelection(this@digitTextChanged.text.length)
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }

            this@digitTextChanged.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}

fun EditText.mobileTextChanged() {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Detached for the same reason as in digitTextChanged and re-attached at the end.
            this@mobileTextChanged.removeTextChangedListener(this)
            if (s.toString().isNotEmpty()) {
                if (this@mobileTextChanged.text.toString()[0] != '9') {
                    this@mobileTextChanged.setText(this@mobileTextChanged.text.toString().replaceFirst(this@mobileTextChanged.text.toString().substring(0, 1), "9"))
                }
            }
            this@mobileTextChanged.setSelection(this@mobileTextChanged.text.length)
            this@mobileTextChanged.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}
