/*
 * Appends " *" to the layout's hint, colors only that marker with a foreground span, and sets the
 * result back as the hint, either in fixed red or in a color taken from a resource.
 */
package com.smart.one_ka_partner_app.extensions

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout

/**
 * Adds the mark `*` at the end of given input layout with Red color text.
 */
fun TextInputLayout.markRequiredInRed() {
    val builder = SpannableStringBuilder()

    builder.append(hint)
    // The start index is taken after the hint is appended, so the span covers only " *": a hint
    // "Name" gives a span from 4 to 6.
    val start = builder.length
    builder.append(" *")
    // Inclusive-exclusive means text inserted at the start of the marker takes the color, while
    // text added after it does not.
    builder.setSpan(
            ForegroundColorSpan(Color.RED), start, builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    hint = SpannedString(builder)
}


@Suppress("DEPRECATION")
/**
 * Adds the mark `*` at the end of given input layout in the given color resource.
 */
fun TextInputLayout.markRequired(context: Context, color: Int) {
    val builder = SpannableStringBuilder()
    builder.append(hint)
    // Both branches build the same span; only the lookup differs, since Context.getColor needs API
    // level M or higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val colorInt = context.getColor(color)
        val start = builder.length
        builder.append(" *")
        builder.setSpan(
                ForegroundColorSpan(colorInt), start, builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    } else {
        val colorInt = ContextCompat.getColor(context, color)
        val start = builder.length
        builder.append(" *")
        builder.setSpan(
                ForegroundColorSpan(colorInt), start, builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    hint = SpannedString(builder)
}
