/*
 * Week view of the calendar: it uses a MonthPageBase grid, steps by WEEK_OF_YEAR and titles each
 * page with the month name, a label and the week number.
 */
package com.drasalio.lehrerapp.calendar;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment showing calendar in week view
 */
public final class CalendarWeekScreen extends CalendarScreen {

    private static DateFormat weekTitleFormat;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.CALENDAR_WEEK;
    }

    @Override
    protected CalendarPage createPage() {
        return new MonthPageBase();
    }

    @Override
    protected String getTitle() {
        if (weekTitleFormat == null) {
            // Built once per process from the label read on first use, then shared by all
            // instances; the label is quoted as literal text, and w gives the week of the year by
            // the default locale's rules.
            weekTitleFormat = new SimpleDateFormat("MMMM '" + getString(R.string.label_calendar_week_in_year) + "' w");
        }
        return weekTitleFormat.format(getCurrentDate().getTime());
    }

    @Override
    protected int getCalendarField() {
        return Calendar.WEEK_OF_YEAR;
    }
}
