package com.smart.one_ka_partner_app.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.smart.one_ka_partner_app.R
import java.util.Calendar

class DatePickerFragment : DialogFragment() {

    companion object {
        const val EXTRA_CALLBACK = "DatePickerFragment.EXTRA_CALLBACK"
        const val HAS_MINIMUM_DATE = "DatePickerFragment.HAS_MINIMUM_DATE"
        const val HAS_PAST_DATE = "DatePickerFragment.HAS_PAST_DATE"
        const val HAS_STYLE = "DatePickerFragment.HAS_STYLE"
    }

    private var callback: DatePickerDialog.OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The callback is taken out of the arguments and kept here, because the callers' listeners
        // hold views and fragments that cannot be written when the saved state is. After a restore
        // the picker has no callback and a picked date is ignored.
        callback = arguments?.getSerializable(EXTRA_CALLBACK) as? DatePickerDialog.OnDateSetListener ?: callback
        arguments?.remove(EXTRA_CALLBACK)
        val hasMinimumDate = arguments?.getBoolean(HAS_MINIMUM_DATE, false)
        val hasPastDate = arguments?.getBoolean(HAS_PAST_DATE, false)
        // Use the current date as the default date in the picker.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val futureDate = Calendar.getInstance()
        futureDate.add(Calendar.DAY_OF_MONTH, - 1)
         futureDate.get(Calendar.YEAR)
         futureDate.get(Calendar.MONTH)
         futureDate.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it.
        var hasStyle: Boolean? = arguments?.getBoolean(HAS_STYLE)
        // The custom theme is used only when HAS_STYLE is true; a missing flag reads as false and
        // the default dialog theme is used.
        val datePickerDialog = if (hasStyle==true){ DatePickerDialog(requireContext(),R.style.CustomDialogTheme,callback, year, month, day)
        } else{ DatePickerDialog(requireContext(),callback, year, month, day) }
        if (hasMinimumDate==true){
            // Days before today are blocked, and the 1000 ms margin keeps the minimum just below
            // the current time.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        }
        if (hasPastDate==true){
            // The maximum is now, so only today and past days can be picked.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }
        return datePickerDialog
    }
}
