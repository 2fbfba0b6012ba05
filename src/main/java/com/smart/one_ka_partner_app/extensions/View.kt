package com.smart.one_ka_partner_app.extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Removes the view from the layout, unlike [hide], which keeps its space.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("goneView")
fun gone(view: View) = view.gone()
