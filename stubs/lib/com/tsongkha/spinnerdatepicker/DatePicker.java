// Stand-in for the SpinnerDatePicker library's DatePicker widget (com.tsongkha:spinnerdatepicker, not served):
// a row of NumberPickers for day, month and year, kept between a min and a max date. Views are built in code.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker daySpinner;
    private final NumberPicker monthSpinner;
    private final NumberPicker yearSpinner;
    private final String[] shortMonths = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);
    private final Calendar minDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
    private final Calendar maxDate = new GregorianCalendar(2100, Calendar.DECEMBER, 31);
    private final Calendar currentDate = Calendar.getInstance();

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        daySpinner = addSpinner(context);
        monthSpinner = addSpinner(context);
        yearSpinner = addSpinner(context);
        updateSpinners();
    }

    private NumberPicker addSpinner(Context context) {
        NumberPicker spinner = new NumberPicker(context);
        spinner.setWrapSelectorWheel(false);
        spinner.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int year = yearSpinner.getValue();
            int month = monthSpinner.getValue();
            int maxDay = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            updateDate(year, month, Math.min(daySpinner.getValue(), maxDay));
        });
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return spinner;
    }

    public void init(int year, int monthOfYear, int dayOfMonth) {
        updateDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Moves to the given date, held between the min and max dates.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        currentDate.clear();
        currentDate.set(year, monthOfYear, dayOfMonth);
        clampCurrentDate();
        updateSpinners();
    }

    public void setMinDate(long minDate) {
        this.minDate.setTimeInMillis(minDate);
        clampCurrentDate();
        updateSpinners();
    }

    public void setMaxDate(long maxDate) {
        this.maxDate.setTimeInMillis(maxDate);
        clampCurrentDate();
        updateSpinners();
    }

    public void setMonthShown(boolean shown) {
        monthSpinner.setVisibility(shown ? VISIBLE : GONE);
    }

    public void setYearShown(boolean shown) {
        yearSpinner.setVisibility(shown ? VISIBLE : GONE);
    }

    public int getYear() {
        return currentDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return currentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return currentDate.get(Calendar.DAY_OF_MONTH);
    }

    private void clampCurrentDate() {
        if (currentDate.before(minDate)) {
            currentDate.setTimeInMillis(minDate.getTimeInMillis());
        } else if (currentDate.after(maxDate)) {
            currentDate.setTimeInMillis(maxDate.getTimeInMillis());
        }
    }

    /**
     * Each spinner offers only the values that keep the date between the min and max dates.
     */
    private void updateSpinners() {
        int year = getYear();
        int month = getMonth();
        boolean minYear = year == minDate.get(Calendar.YEAR);
        boolean maxYear = year == maxDate.get(Calendar.YEAR);
        boolean minMonth = minYear && month == minDate.get(Calendar.MONTH);
        boolean maxMonth = maxYear && month == maxDate.get(Calendar.MONTH);

        yearSpinner.setMinValue(minDate.get(Calendar.YEAR));
        yearSpinner.setMaxValue(maxDate.get(Calendar.YEAR));
        yearSpinner.setValue(year);

        int firstMonth = minYear ? minDate.get(Calendar.MONTH) : 0;
        int lastMonth = maxYear ? maxDate.get(Calendar.MONTH) : 11;
        monthSpinner.setDisplayedValues(null);
        monthSpinner.setMinValue(firstMonth);
        monthSpinner.setMaxValue(lastMonth);
        monthSpinner.setDisplayedValues(Arrays.copyOfRange(shortMonths, firstMonth, lastMonth + 1));
        monthSpinner.setValue(month);

        daySpinner.setMinValue(minMonth ? minDate.get(Calendar.DAY_OF_MONTH) : 1);
        daySpinner.setMaxValue(maxMonth ? maxDate.get(Calendar.DAY_OF_MONTH)
                : currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        daySpinner.setValue(getDayOfMonth());
    }
}
