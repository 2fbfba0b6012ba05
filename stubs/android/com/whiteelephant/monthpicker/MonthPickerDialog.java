// Stand-in for com.whiteelephant.monthpicker.MonthPickerDialog: written from this app's calls; a month
// wheel and a year wheel, reported (month 0-based) on OK.
package com.whiteelephant.monthpicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;

public class MonthPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private MonthPickerDialog(Context context, OnDateSetListener listener, int year, int month) {
        super(context);
        NumberPicker months = new NumberPicker(context);
        months.setMinValue(0);
        months.setMaxValue(11);
        months.setDisplayedValues(new DateFormatSymbols().getMonths());
        months.setValue(month);
        NumberPicker years = new NumberPicker(context);
        years.setMinValue(year - 100);
        years.setMaxValue(year + 100);
        years.setValue(year);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(months);
        wheels.addView(years);
        setView(wheels);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> listener.onDateSet(months.getValue(), years.getValue()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int activatedYear, activatedMonth;

        public Builder(Context context, OnDateSetListener listener, int activatedYear, int activatedMonth) {
            this.context = context;
            this.listener = listener;
            this.activatedYear = activatedYear;
            this.activatedMonth = activatedMonth;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(context, listener, activatedYear, activatedMonth);
        }
    }
}
