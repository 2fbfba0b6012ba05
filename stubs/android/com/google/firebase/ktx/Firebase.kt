// Plain stand-in for Firebase's com.google.firebase.ktx.Firebase (no Firebase here): written from this
// app's calls; the receiver of Firebase.analytics.
package com.google.firebase.ktx

object Firebase
