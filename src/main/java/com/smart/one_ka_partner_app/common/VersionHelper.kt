/*
 * Reads the app's versionName from PackageManager and returns "0.0" when the package info cannot
 * be found.
 */
package com.smart.one_ka_partner_app.common

import android.content.Context
import android.content.pm.PackageManager

object VersionHelper {
    fun getVersion(context: Context): String {
        var version = ""
        try {
            // Flags 0 asks for only the basic package info.
            version = context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            version = "0.0"
        }
        return version
    }
}
