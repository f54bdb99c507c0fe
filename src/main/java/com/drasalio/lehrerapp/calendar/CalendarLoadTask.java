package com.drasalio.lehrerapp.calendar;

import android.os.AsyncTask;

import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

/**
 * Fills owner.dayEvents and owner.hasEvents off the UI thread, refreshing the adapter once per
 * filled week.
 */
class CalendarLoadTask extends AsyncTask<Void, Void, Void> { // Params, Progress, Result
	final CalendarAdapter owner;

	CalendarLoadTask(CalendarAdapter owner) {
		this.owner = owner;
	}

	@Override protected Void doInBackground(Void... params) {
		return loadDays(params);
	}

	@Override protected void onProgressUpdate(Void... values) {
		updateView(values);
	}

	protected Void loadDays(Void... voids) {
		// Works on a copy so that owner.displayDate is never moved.
		final Calendar cal = AppUtils.copyCalendar(owner.displayDate);
		try {
			/* bulk-load events */
			if (!owner.isScheduleMode) { // month view (days grid)
				int dayOfMonth = owner.getDayOfMonth(cal);
				while (dayOfMonth != 1) { // go to first day of month
					owner.advanceDay(cal);
					dayOfMonth = owner.getDayOfMonth(cal);
				}
				do { // repeat until end of month, shifted by the blank days for alignment
					// The index is shifted by the blank leading cells. For example, with
					// startWeekday 3, day 1 lands at index 1 and day 10 at index 10.
					fillDay(owner.getDayOfMonth(cal) + (owner.startWeekday - 1) - 1, cal);
				} while (owner.getDayOfMonth(cal) != 1);
			} else { // schedule view (list)
				do { // repeat until the position wraps back to 1
					fillDay(owner.getScheduleDay(cal) - 1, cal);
				} while (owner.getScheduleDay(cal) != 1);
			}
		} catch (Exception e) {
			// Any failure is only logged, so days not yet filled stay as they were.
			AppLogger.logWarnException(e);
		}
		return null;
	}

	private void fillDay(int index, Calendar cal) {
		if (!isCancelled()) {
			owner.dayEvents[index] = ModelRepository.getAppointmentsOn(cal);
			owner.hasEvents[index] = true;
			// Indices 6, 13, 20 and so on close a week; onProgressUpdate then runs updateView on
			// the UI thread.
			if (!isCancelled() && index % 7 == 6) { // publish every week, but only if not cancelled
				publishProgress(new Void[]{});
			}
		}
		// Advances even after cancellation, so the calling loops still end.
		owner.advanceDay(cal);
	}

	protected void updateView(Void... values) {
		owner.notifyDataSetChanged();
	}
}
