package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.widget.Toast
import retrofit2.HttpException

class CrashHandler : Thread.UncaughtExceptionHandler {
    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    /**
     * Only shows a toast. It neither passes the exception to a previous handler nor ends the
     * process.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable) {

        val msg: String = this.errorMessage(exception)
        Toast.makeText(
            context,
            msg,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun errorMessage(error: Throwable): String {
        return when (error) {
            is HttpException -> {
                val httpException: HttpException = error
                httpException.message().toString()
            }
            is IllegalStateException -> {
                val illegalStateException: IllegalStateException = error
                // A null message becomes the text "null" here rather than the fallback text.
                illegalStateException.message.toString()
            }
            else -> {
                error.message ?: "Unexpected Error. Please restart app."
            }
        }
    }
}
