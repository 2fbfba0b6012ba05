/*
 * Sets the required error on each EditText without a value and reports whether all had one.
 */
package com.smart.one_ka_partner_app.utils

import android.widget.EditText

import com.smart.one_ka_partner_app.extensions.hasValue

class FormValidator(private val fields: List<EditText>) {

    fun isFormValid(): Boolean {
        var areAllFieldsValid = true
        fields.forEach { field ->
            if(!field.hasValue()) {
                field.error = "This field is required"
                areAllFieldsValid = false
            }
        }
        return areAllFieldsValid
    }

    /**
     * First field without a value, or fields[0] when all pass; an empty list throws.
     */
    fun returnEditText():EditText{
        fields.forEach { field ->
            if(!field.hasValue()) {
                return field
            }
        }
        return fields[0]
    }
}
