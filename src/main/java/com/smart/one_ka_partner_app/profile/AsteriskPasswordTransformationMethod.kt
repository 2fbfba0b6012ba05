package com.smart.one_ka_partner_app.profile

import android.text.method.PasswordTransformationMethod
import android.view.View

class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {
    /**
     * Wraps the source in PasswordCharSequence below, so this method shows every character as an
     * asterisk.
     */
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence { return object : PasswordCharSequence(source ?: "") {} }

    // Masks every character of the wrapped text with an asterisk
    abstract inner class PasswordCharSequence(val source: CharSequence) : CharSequence {
        override val length: Int get() { return source.length }

        /**
         * Every index reads as an asterisk, and length matches the source, so the masked text has
         * as many characters as the real one.
         */
        override fun get(index: Int): Char { return '*' }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence { return source.subSequence(startIndex, endIndex) }
    }
}
