/*
 * Checks whether the installed app version is at least the version shown on the app's store
 * details page, and reports the answer as a boolean to a callback. forceUpdate reads the installed
 * versionName and starts a ForceUpdateAsync task. Its background step fetches the page with Jsoup
 * and takes the text next to the "Current Version" label. onPostExecute then runs on the main
 * thread and compares that text with the installed version. It calls onPost with false only when
 * the store version is newer.
 */
package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask

import java.io.IOException

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class ForceUpdateUtil(var context: Context) {
    /**
     * Milliseconds, passed to Jsoup's connect timeout.
     */
    private val requestTimeout = 30000

    /**
     * Starts an AsyncTask, so it must be called from the main thread; the answer arrives later
     * through callback.onPost.
     */
    fun forceUpdate(callback: ForceUpdateUtilCallback) {
        val pm: PackageManager = context.packageManager
        var pInfo: PackageInfo? = null

        try {
            pInfo = pm.getPackageInfo(context.packageName, 0)
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        val currentVersion: String = pInfo!!.versionName
        ForceUpdateAsync(requestTimeout, currentVersion, context, callback).execute()
    }

    class ForceUpdateAsync(
        var timeout: Int,
        var currentVersion: String,
        var context: Context,
        var callback: ForceUpdateUtilCallback
    ) : AsyncTask<String, String, String>() {

        /**
         * Sent to the callback when no version text was scraped. A failed fetch or a changed page
         * therefore lets the user continue instead of forcing an update.
         */
        private val forceUpdatePassThru: Boolean = true

        /**
         * Returns a sign like compareTo; a missing part counts as "0", so "1.2" equals "1.2.0".
         * Example: "2.0" vs "1.9.9" compares 2 with 1 and returns positive at the first part.
         */
        private fun compareVersions(a: String, b: String): Int {
            val pa = a.split(".")
            val pb = b.split(".")
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val x = pa.getOrElse(i) { "0" }
                val y = pb.getOrElse(i) { "0" }
                val nx = x.toLongOrNull()
                val ny = y.toLongOrNull()
                val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
                if (c != 0) return c
            }
            return 0
        }

        /**
         * Host comes from the store.host system property, falling back to a built-in default.
         * Returns "" on IOException or when no labelled element with siblings is found.
         */
        override fun doInBackground(vararg params: String?): String {
            try {
                val document: Document? =
                    Jsoup.connect(System.getProperty("store.host", "https://play.google.com/") + "store/apps/details?id="
                        + context.packageName + "&hl=en")
                        .timeout(timeout)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                if (document != null) {
                    val mElementListVersion: Elements = document.getElementsContainingOwnText("Current Version")
                    for (e: Element in mElementListVersion) {
                        if (e.siblingElements() != null) {
                            val mElemSibVers: Elements = e.siblingElements()
                            // Returns on the first pass, so only the first sibling of the first
                            // matching element with siblings is used.
                            for (s: Element in mElemSibVers) {
                                return s.text()
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            println("logs->result->$result---currentVersion->$currentVersion")
            if (result != null) {
                if (result.isEmpty()) {
                    callback.onPost(forceUpdatePassThru)
                    return
                }
                // Exact string equality short-circuits before the part-by-part comparison.
                if (result == currentVersion) {
                    callback.onPost(true)
                    return
                }
                // Dot-separated parts are compared numerically where possible: "1.10" is after
                // "1.9".
                if (compareVersions(result, currentVersion) > 0) {
                    callback.onPost(false)
                    return
                }
                // Reached only when the store version is not newer than the installed one, since
                // greater returned above.
                if (compareVersions(result, currentVersion) <= 0) {
                    callback.onPost(true)
                    return
                }
            }
        }
    }

    interface ForceUpdateUtilCallback {
        fun onPost(isUpdated: Boolean)
    }
}
