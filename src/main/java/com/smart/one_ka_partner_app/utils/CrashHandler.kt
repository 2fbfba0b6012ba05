/*
 * Installed as an uncaught exception handler, it tries to show the error as a toast and then
 * passes the crash to the handler that was the default when this object was built. If there was
 * none, it kills the process.
 */
package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.widget.Toast
import retrofit2.HttpException

class CrashHandler : Thread.UncaughtExceptionHandler {
    private val context: Context

    /**
     * Captured at construction. The instance must be built before it is registered as the default
     * handler, or it would capture itself and chain to itself.
     */
    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    constructor(context: Context) {
        this.context = context
    }

    /**
     * Tries to show a toast, then passes the exception to the previous handler or ends the
     * process.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable) {

        // Any failure while building or showing the toast is swallowed, so the crash still reaches
        // the chained handler or the process kill.
        try {
            val msg: String = this.errorMessage(exception)
            Toast.makeText(
                context,
                msg,
                Toast.LENGTH_SHORT
            ).show()
        } catch (ignored: Throwable) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, exception)
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
            // Runs only when there is no previous handler, and exits with status 10.
            System.exit(10)
        }
    }

    /**
     * HTTP errors use the Retrofit status message. An IllegalStateException with no message gives
     * the text "null". Any other error without a message falls back to the restart prompt.
     */
    private fun errorMessage(error: Throwable): String {
        return when (error) {
            is HttpException -> {
                error.message().toString()
            }
            is IllegalStateException -> {
                error.message.toString()
            }
            else -> {
                error.message ?: "Unexpected Error. Please restart app."
            }
        }
    }
}
