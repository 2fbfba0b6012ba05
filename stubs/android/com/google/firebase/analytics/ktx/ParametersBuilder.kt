// Plain stand-in for com.google.firebase.analytics.ktx.ParametersBuilder: written from this app's calls.
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
