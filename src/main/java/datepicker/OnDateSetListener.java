package datepicker;

import com.tsongkha.spinnerdatepicker.DatePicker;

/**
 * The callback used to indicate the user is done filling in the date.
 */
public interface OnDateSetListener {
    /**
     * @param spinnerDatePicker the view associated with this listener
     * @param year             the selected year
     * @param month            the selected month
     * @param dayOfMonth       the selected day of the month
     */
    void onDateSet(DatePicker spinnerDatePicker, int year, int month, int dayOfMonth);
}
