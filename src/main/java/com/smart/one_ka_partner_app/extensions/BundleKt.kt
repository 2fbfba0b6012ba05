/*
 * Argument checks and lazy, typed readers for activity intent extras and fragment arguments.
 */
package com.smart.one_ka_partner_app.extensions

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * require throws IllegalArgumentException at the first null. An empty call passes.
 */
fun Activity.requireNotNulls(vararg any: Any?){
    for (i in any){
        require(i != null)
    }
}

fun Fragment.requireNotNulls(vararg any: Any?){
    for (i in any){
        require(i != null)
    }
}

/**
 * The value is read on first access, so extras must exist by then. A missing value or one of the
 * wrong type yields default.
 */
inline fun <reified T> Activity.extra(key: String, default: T? = null) = lazy {
    val value = intent?.extras?.get(key)
    if (value is T) value else default
}

/**
 * When both value and default are null this throws IllegalArgumentException with the key as its
 * message. For example, extraNotNull<String>("id") throws when "id" holds an Int.
 */
inline fun <reified T> Activity.extraNotNull(key: String, default: T? = null) = lazy {
    val value = intent?.extras?.get(key)
    (if (value is T) value else default) ?: throw IllegalArgumentException(key)
}

inline fun <reified T> Fragment.extra(key: String, default: T? = null) = lazy {
    val value = arguments?.get(key)
    if (value is T) value else default
}

inline fun <reified T> Fragment.extraNotNull(key: String, default: T? = null) = lazy {
    val value = arguments?.get(key)
    (if (value is T) value else default) ?: throw IllegalArgumentException(key)
}
