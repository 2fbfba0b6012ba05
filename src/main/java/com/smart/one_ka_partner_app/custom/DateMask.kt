package com.smart.one_ka_partner_app.custom

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

/**
 * TextWatcher that builds a yyyy-MM-dd date from typed digits, rejecting a digit that cannot start
 * a valid year, month or day.
 */
class DateMask : TextWatcher {
    private var editing = false
    private var updatedText: String? = null

    /**
     * Replaces the content of the editable with the masked text built in
     * [onTextChanged]. The [editing] flag keeps this replacement from
     * being processed again.
     *
     * @see TextWatcher
     */
    override fun afterTextChanged(editable: Editable) {
        // Clearing and inserting re-enter this watcher; the flag keeps that nested pass from
        // rewriting the text.
        if (editing) return
        editing = true

        // Reset values
        editable.clear()
        editable.insert(0, updatedText)

        // Mark to false
        editing = false
    }

    /**
     * Called before the text is changed. Nothing is done here.
     *
     * @see TextWatcher
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Called when the text has changed. Keeps only the digits of the input,
     * validates them as a yyyy-MM-dd date and stores the masked text to be
     * applied in [afterTextChanged].
     *
     * @see TextWatcher
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Text equal to updatedText was written by this watcher, so it is left as is.
        if (text.toString() != updatedText && !editing) {
            // Just get the numbers from the string
            var userInput = text.toString().replace("\\D".toRegex(), "")

            // Check if there are four characters or fewer, if yes validate the year number
            if (userInput.length <= MIN_LENGTH) {
                // Validate year
                updatedText = validateYear(userInput)

            } else {

                // Check if the characters are more than eight, if yes, get only the first eight characters
                if (userInput.length > MAX_LENGTH) {
                    // Eight digits are enough for yyyyMMdd.
                    userInput = userInput.substring(0, MAX_LENGTH)
                }

                // Check if the characters are less than seven for 2018-2 validation or less
                if (userInput.length <= MAX_LENGTH - 2) {

                    // Year digits followed by the validated month
                    val year = userInput.substring(0, 4) + validateMonth(userInput.substring(4))

                    updatedText = String.format(Locale.US, "%s-%s",
                        year.substring(0, 4),
                        year.substring(4))

                } else {
                    // validateDay returns the month followed by the day, so the month occurs twice
                    // in yearMonthDay and the day starts at index 8. E.g. "20180231" gives "2018" + "02"
                    // + "023", shown as "2018-02-3".
                    val yearMonthDay = (userInput.substring(0, 4) + userInput.substring(4,6)
                            + validateDay(userInput.substring(4, 6), userInput.substring(6)))
                    // Get the year.
                    val year = yearMonthDay
                            .substring(0, 4)
                    // Get the month.
                    val month = yearMonthDay
                            .substring(4, 6)
                    // Get the day.
                    val day = yearMonthDay
                            .substring(8)

                    updatedText = String.format(Locale.US, "%s-%s-%s",
                        year, month, day
                    )
                }
            }
        }
    }

    private fun validateDay(month: String, day: String): String {
        val months31days = intArrayOf(1, 3, 5, 7, 8, 10, 12)
        val months30days = intArrayOf(4, 6, 9, 11)
        val months2days = intArrayOf(2)

        // First number of the day.
        // If above 3 (above 2 for February), invalidate it
        if (day.length == 1
            && (Integer.parseInt(day) > 3
                    && !months2days.contains(Integer.parseInt(month))
                    || Integer.parseInt(day) > 2
                    && months2days.contains(Integer.parseInt(month)))) {

            // Returning only the month leaves the day empty, so the digit is removed.
            return month

        }

        // Drop the day if both numbers are zeros
        if (day == "00") {
            return month
        }

        val monthNumber = Integer.parseInt(month)

        // Validate the day against the month having 31, 30 or 29 days
        return if (months31days.contains(monthNumber)) {
            validateDay(month, months31days, day, 31)

        } else if (months30days.contains(monthNumber)) {
            validateDay(month, months30days, day, 30)

        } else if (months2days.contains(monthNumber)) {
            // February allows up to 29 days whatever the year.
            validateDay(month, months2days, day, 29)

        } else {
            month + day
        }
    }

    private fun validateDay(month: String, months: IntArray, day: String, last: Int): String {
        // Keep only the first digit if the day is past the last day of that month
        return if (months.contains(Integer.parseInt(month))
            && Integer.parseInt(day) > last) {

            // "31" in a 30-day month becomes "3".
            month + day.substring(0,1)
        } else {
            month + day
        }
    }

    private fun validateYear(year: String): String {
        // Check if the first digit of the year is 1 or 2
        if (year.length == 1) {

            // A year must start with 1 or 2; any other first digit clears the field.
            if(Integer.parseInt(year) in 3..9 || Integer.parseInt(year) == 0) {

                // Update the value if is different of 1 or 2
                return ""
            }
        }

        // Check the first two digits of the year
        if (year.length == 2) {

            // The format of the date is 19** or 20**, it can't be 18 nor 21
            if(Integer.parseInt(year) < 19 || Integer.parseInt(year) > 20) {

                // Keep only the first digit
                return year.substring(0,1)
            }
        }

        return year
    }

    private fun validateMonth(month: String): String {
        // Enter only the first number if both are zeros
        if (month == "00") {
            // Keeps one zero so a second digit can still make 01 to 09.
            return "0"
        }

        // Check the first digit for the month
        if (month.length == 1) {
            // No month starts with 2 to 9, so "5" becomes "05". A lone 0 or 1 waits for a second
            // digit.
            if(Integer.parseInt(month) in 2..9) {

                // Filling with 0 to the left to convert to 05, 06, etc
                return "0$month"
            }
        }

        // Check the last digit for the month. It can't be greater than 12
        if (month.length == 2 && Integer.parseInt(month) > 12) {

            // Keep only the first digit
            return month.substring(0,1)
        }

        return month
    }

    companion object {
        /**
         * Four year digits; eight digits in total for yyyyMMdd.
         */
        private val MIN_LENGTH: Int = 4
        private val MAX_LENGTH: Int = 8

    }
}
