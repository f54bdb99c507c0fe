/*
 * Builds the rows for the calendar grid: one Calendar per day in the range plus that day's events
 * sorted by time, handed to the adapter through publishEvents. A day range runs loadEvents
 * directly on the caller's thread. Week and month ranges run in the background after onPreExecute
 * has cleared the adapter on the UI thread, and they deliver each day through publishProgress. The
 * start day is copied and set to midnight, then stepped one day at a time until the end of the
 * range.
 */
package com.drasalio.lehrerapp.calendar;

import android.os.AsyncTask;

import com.drasalio.lehrerapp.model.EventSortOrder;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Task loading events for calendar grid view
 */
class LoadEventsTask extends AsyncTask<Void, Object, Void> {

    final CalendarGridAdapter adapter;
    private Calendar day;
    private int rangeType;

    LoadEventsTask(CalendarGridAdapter adapter, Calendar day, int rangeType) {
        this.adapter = adapter;
        this.day = day;
        this.rangeType = rangeType;
    }

    @Override
    protected void onPreExecute() {
        adapter.days.clear();
        adapter.clearItems();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadEvents();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        publishEvents(values);
    }

    /**
     * Week ranges end on the first Sunday reached, month ranges on the last day of the start day's
     * month, and day ranges after one pass. Example: a month range started on the 1st of a 30-day
     * month visits days 1 to 30; a week range started on a Monday visits seven days, and one
     * started on a Sunday visits only that day.
     */
    protected Void loadEvents(Void... params) {
        final int endValue;
        final int endField;
        if (rangeType == Calendar.MONTH) {
            endValue = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            endField = Calendar.DAY_OF_MONTH;
        } else if (rangeType == Calendar.WEEK_OF_YEAR) {
            endValue = Calendar.SUNDAY;
            endField = Calendar.DAY_OF_WEEK;
        } else {
            endField = 0;
            endValue = 0;
        }

        // The caller's Calendar is copied, so setting it to midnight here leaves the caller's
        // object unchanged.
        Calendar date = AppUtils.copyCalendar(day);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        do {
            final List<SchoolEvent> events = ModelRepository.getAppointmentsOn(date);
            // A null list skips the day entirely, so neither days nor items get an entry for it.
            if (null != events) {
                // Sorts the returned list in place, so that list must be modifiable.
                Collections.sort(events, EventSortOrder.TIME);
                if (rangeType == Calendar.DAY_OF_YEAR) {
                    publishEvents(date, events);
                } else {
                    publishProgress(date, events);
                }
            }
            // The end check runs after the day is published, so the end day itself is included.
            if (rangeType == Calendar.DAY_OF_YEAR || date.get(endField) == endValue) {
                break;
            }
            // A fresh copy each step, because the published Calendar is stored in adapter.days and
            // must not change afterwards.
            date = AppUtils.copyCalendar(date);
            date.add(Calendar.DAY_OF_MONTH, 1);
        } while (true);
        return null;
    }

    /**
     * Adds a day and its events together, on the UI thread for week and month, so the day list
     * never runs ahead of the items.
     */
    protected void publishEvents(Object... values) {
        // values holds the day's Calendar first, then its event list, in the order loadEvents
        // passes them.
        adapter.days.add(values[0]);
        adapter.addLoadedEvents(values[1]);
    }
}
