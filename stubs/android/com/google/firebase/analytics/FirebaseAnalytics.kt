// Plain stand-in for com.google.firebase.analytics.FirebaseAnalytics: written from this app's calls;
// events go to the local log only, nothing is sent.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "$name $params")
    }
}
