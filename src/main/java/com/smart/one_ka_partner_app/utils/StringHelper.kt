/*
 * Reformats a date string from one SimpleDateFormat pattern to another. A ParseException is logged
 * and returns "" instead of throwing.
 */
package com.smart.one_ka_partner_app.utils

import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat

object StringHelper {
    fun parseDate(inputFormat:String, outputFormat:String, date:String) : String {
        var inputParser = SimpleDateFormat(inputFormat)
        var outputParser = SimpleDateFormat(outputFormat)
        var parsedDate = ""
        try {
            parsedDate = outputParser.format(inputParser.parse(date))
        } catch (e : ParseException) {
            Log.e("HELPER", e.message.toString())
        }
        return parsedDate
    }
}
