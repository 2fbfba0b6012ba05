package com.smart.one_ka_partner_app.extensions

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts a value given in DP to pixels
 *
 * @param resources Local res to get the display metrics to convert DP to Pixel
 * @return [Int] equivalent pixels of given dp value [Float]
 */
fun Float.toDP(resources: Resources) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics
).toInt()
