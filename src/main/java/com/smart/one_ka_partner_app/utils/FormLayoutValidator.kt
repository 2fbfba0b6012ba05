/*
 * Marks every empty field with "This field is required" on the TextInputLayout at the same index.
 * It returns false if any field had no value. Layouts must be at least as long as fields.
 */
package com.smart.one_ka_partner_app.utils

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.smart.one_ka_partner_app.extensions.hasValue

class FormLayoutValidator(
    private val layouts: List<TextInputLayout>,
    private val fields: List<TextInputEditText>
) {
    fun isFormValid(): Boolean {
        var areAllFieldsValid = true
        fields.forEachIndexed { index, field ->
            if(!field.hasValue()) {
                layouts[index].error = "This field is required"
                areAllFieldsValid = false
            }
        }
        return areAllFieldsValid
    }
}
