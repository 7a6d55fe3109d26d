/*
 * Wraps a spinner DatePicker in an AlertDialog and passes the chosen date on. The constructor sets
 * the bounds, the starting date and which spinners are visible, then makes the picker the dialog's
 * view. The dialog is the click listener for both buttons. Only the positive button calls back,
 * with the picker's current year, month and day.
 */
package datepicker;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tsongkha.spinnerdatepicker.DatePicker;

import java.util.Calendar;

/**
 * A dialog holding a day/month/year spinner picker. OK reports the picked date to the listener;
 * Cancel only closes.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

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

    /**
     * Public so callers can drive the picker directly, for example calling updateDate before
     * pressing OK.
     */
    public final DatePicker datePicker;
    public final OnDateSetListener callBack;

    /**
     * titleResId 0 shows no title; showYear and showMonth hide those spinners when false.
     */
    public DatePickerDialog(Context context, int titleResId, int themeResId,
                            OnDateSetListener callBack, Calendar defaultDate,

                            Calendar minDate, Calendar maxDate, boolean showYear, boolean showMonth) {
        super(context, themeResId);
        this.callBack = callBack;
        datePicker = new DatePicker(getContext());
        // A fixed id lets the picker's state be saved and restored with the dialog's view
        // hierarchy.
        datePicker.setId(ViewIds.datePickerContainer);
        // minDate, maxDate and defaultDate must not be null, because each is read here without a
        // check.
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());
        // The month is Calendar's 0-based value (May is 4), and the listener gets the same 0-based
        // month back.
        datePicker.init(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH));
        datePicker.setYearShown(showYear);
        datePicker.setMonthShown(showMonth);
        setView(datePicker);
        if (titleResId != 0) {
            setTitle(titleResId);
        }
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel falls through without a callback. With a null listener, OK only closes the
        // dialog.
        if (which == BUTTON_POSITIVE && callBack != null) {
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth());
        }
    }
}
