package datepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builder for a {@link DatePickerDialog}. The listener set with
 * {@link #setOnDateSetListener} is passed on to the dialog.
 */
public class SpinnerDatePickerBuilder {
  public Context context;
  /**
   * May be left null; it is passed to the dialog as it is.
   */
  public DatePickerDialog.OnDateSetListener listener;
  public boolean showYear = true;
  public boolean showMonth = true;
  public int titleResId = 0;
  public int themeResId = 0;
  /**
   * Months are 0-based, so this is 1 January 1980. The allowed range runs from 1 January 1900 to 1
   * January 2100.
   */
  public Calendar defaultDate = new GregorianCalendar(1980, Calendar.JANUARY, 1);
  public Calendar minDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
  public Calendar maxDate = new GregorianCalendar(2100, Calendar.JANUARY, 1);

  public SpinnerDatePickerBuilder() {
  }

  public SpinnerDatePickerBuilder setOnDateSetListener(
          DatePickerDialog.OnDateSetListener listener) {
    this.listener = listener;
    return this;
  }

  public SpinnerDatePickerBuilder setContext(Context context) {
    this.context = context;
    return this;
  }

  /**
   * Sets the date which will be shown by default.
   * By default it is set to the first day of January 1980.
   *
   * @param defaultYear  The default year
   * @param defaultMonth The default month (starting at 0)
   * @param defaultDay   The default day of the month
   */
  public SpinnerDatePickerBuilder setDefaultDate(int defaultYear, int defaultMonth, int defaultDay) {
    // GregorianCalendar is lenient by default, so values out of range roll over. For example,
    // month 12 becomes January of the next year.
    this.defaultDate = new GregorianCalendar(defaultYear, defaultMonth, defaultDay);
    return this;
  }

  public SpinnerDatePickerBuilder setTitleResId(int titleId) {
    this.titleResId = titleId;
    return this;
  }

  public SpinnerDatePickerBuilder setMaxDate(int maxYear, int maxMonth, int maxDay) {
    this.maxDate = new GregorianCalendar(maxYear, maxMonth, maxDay);
    return this;
  }

  public SpinnerDatePickerBuilder setMinDate(int minYear, int minMonth, int minDay) {
    this.minDate = new GregorianCalendar(minYear, minMonth, minDay);
    return this;
  }

  public SpinnerDatePickerBuilder setShowYear(boolean showYear) {
    this.showYear = showYear;
    return this;
  }

  public SpinnerDatePickerBuilder setShowMonth(boolean showMonth) {
    this.showMonth = showMonth;
    return this;
  }

  public SpinnerDatePickerBuilder setThemeResId(int themeId) {
    this.themeResId = themeId;
    return this;
  }

  /**
   * A context is required, and the max date must be strictly later than the min date.
   */
  public DatePickerDialog build() {
    if (context == null) {
      throw new IllegalArgumentException("Context must not be null");
    } else if (maxDate.getTime().getTime() <= minDate.getTime().getTime()) {
      throw new IllegalArgumentException("Max date is not after Min date");
    }
    return new DatePickerDialog(context, titleResId, themeResId, listener, defaultDate, minDate,
            maxDate, showYear, showMonth);
  }
}
