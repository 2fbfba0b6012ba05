/*
 * Independent activity helpers that keep no shared state. They build a Retrofit service with Gson
 * conversion, show a fixed connection-error toast, and start or reset activities through intent
 * flags. They also replace fragments onto the back stack, check and request runtime permissions,
 * and hide the soft keyboard.
 */
package com.smart.one_ka_partner_app.extensions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A new Retrofit instance is built on every call. Retrofit rejects a baseUrl whose path does not
 * end in "/" by throwing IllegalArgumentException.
 */
inline fun <reified T> Activity.createApi(baseUrl: String, cls: Class<T>): T {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(cls)
}

fun Activity.toastError(){
    Toast.makeText(
        this,
        "There is something wrong with your internet connection, Please try again later.",
        Toast.LENGTH_SHORT
    ).show()
}

fun AppCompatActivity.hideActionBar() {
    if (supportActionBar != null) supportActionBar!!.hide()
}

/**
 * With true, FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing T in the task. With
 * false, Anko starts T plainly with no extras.
 */
inline fun <reified T: Activity> AppCompatActivity.startActivity(clearPrevActivity: Boolean = false){
    if(clearPrevActivity){
        val intent = Intent(this, T::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }else{
        AnkoInternals.internalStartActivity(this, T::class.java, emptyArray())
    }
}

/**
 * T has no Activity bound, so any class compiles here. The task is wiped, T becomes its root, and
 * the caller finishes.
 */
inline fun <reified T> Activity.restartActivity(){
    val intent = Intent(baseContext, T::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}

fun AppCompatActivity.putFragment(
    layoutId: Int,
    fragment: Fragment
) {
    // replace swaps whatever sits in layoutId for fragment, and addToBackStack(null) lets Back
    // restore the previous one. commit runs asynchronously and throws IllegalStateException after
    // the state has been saved.
    supportFragmentManager?.beginTransaction()
        ?.replace(layoutId, fragment)
        ?.addToBackStack(null)
        ?.commit()
}

/**
 * Reset all activities, starting T as the new root of the task
 */
inline fun <reified T: Activity> AppCompatActivity.resetActivities(){
    val intent = Intent(this, T::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}

/**
 * This does the same as the AppCompatActivity overload, for FragmentActivity receivers.
 */
inline fun <reified T: Activity> FragmentActivity.resetActivities(){
    val intent = Intent(this, T::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}

fun Activity.permission(permissionValue: String): Int {
    return ContextCompat.checkSelfPermission(this, permissionValue)
}

fun Activity.hasPermission(permissionValue: String): Boolean {
    return permission(permissionValue) == PackageManager.PERMISSION_GRANTED
}

fun Activity.requestPermission(permission: String, requestCode: Int){
    // The result arrives in the activity's onRequestPermissionsResult, tagged with requestCode.
    ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
}

fun Activity.requestBatchPermissions(permissions: Array<String>, requestCode: Int){
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}


fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hide the keyboard.
    currentFocus?.let {
        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
    }
}
