/*
 * Checks the calendar's date rules below the screens. SchoolEvent.repeatsOn and occursOn are
 * called directly, CalendarAdapter grids are filled from MonthPage and MonthPageBase pages, and
 * the alarms ReminderScheduler registers with the AlarmManager are read back through
 * ShadowAlarmManager. The helpers build GregorianCalendar dates in the default time zone and
 * events of a given length. Grid events are placed straight into ModelRepository's appointments
 * map by reflection, so no server is involved except in the last test.
 */
package com.drasalio.lehrerapp.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.ReminderScheduler;
import com.drasalio.lehrerapp.model.RepeatType;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The rules under the calendar's jobs: repeats per day, the week and month periods, reminder times. */
public class CalendarRulesTest extends AppTestBase {

	@Test
	public void eventsRepeatOnTheDaysOfTheirRepeat() {
		// The daily event begins on 1 December 2026, so the day before is outside it and any later
		// day repeats it.
		SchoolEvent daily = event("1", at(2026, Calendar.DECEMBER, 1, 6, 30), 30, RepeatType.DAILY, EventType.PRIVATE);
		assertFalse(daily.repeatsOn(day(2026, Calendar.NOVEMBER, 30)));
		assertTrue(daily.repeatsOn(day(2026, Calendar.DECEMBER, 1)));
		assertTrue(daily.repeatsOn(day(2027, Calendar.MARCH, 9)));

		// The weekly event begins on Wednesday 4 November 2026. 16 December is six weeks later, 17
		// December is a Thursday.
		SchoolEvent weekly = event("2", at(2026, Calendar.NOVEMBER, 4, 14, 0), 90, RepeatType.WEEKLY, EventType.SCHOOL);
		assertTrue(weekly.repeatsOn(day(2026, Calendar.DECEMBER, 16)));
		assertFalse(weekly.repeatsOn(day(2026, Calendar.DECEMBER, 17)));

		// A yearly date keeps its month and day, also after a leap day.
		SchoolEvent yearly = event("3", at(2026, Calendar.DECEMBER, 20, 0, 0), 0, RepeatType.ANNUALLY, EventType.ANNIVERSARY);
		// A whole day here is an event of length 0, with end equal to start at midnight.
		assertTrue(yearly.isWholeDay());
		assertTrue(yearly.repeatsOn(day(2027, Calendar.DECEMBER, 20)));
		assertTrue(yearly.repeatsOn(day(2028, Calendar.DECEMBER, 20)));
		// 2028 is a leap year, yet the date stays 20 December and does not drift to the 19th.
		assertFalse(yearly.repeatsOn(day(2028, Calendar.DECEMBER, 19)));

		// A once-only event spanning days is on each of them and no other; it cannot repeat.
		Calendar start = at(2027, Calendar.JANUARY, 18, 0, 0);
		Calendar end = at(2027, Calendar.JANUARY, 22, 23, 59);
		// Built with WEEKLY, the multi-day trip reports NEVER, and the days after its end on 22
		// January are outside it.
		SchoolEvent trip = new SchoolEvent("4", "Klassenfahrt", "", start, end, RepeatType.WEEKLY, EventType.SCHOOL, 0);
		assertEquals(RepeatType.NEVER, trip.getRepeat());
		assertTrue(trip.repeatsOn(day(2027, Calendar.JANUARY, 20)));
		assertTrue(trip.occursOn(day(2027, Calendar.JANUARY, 20)));
		assertFalse(trip.repeatsOn(day(2027, Calendar.JANUARY, 23)));
		assertFalse(trip.repeatsOn(day(2027, Calendar.JANUARY, 25)));
	}

	@Test
	public void weekAndMonthGridsStartAtTheirPeriodsFirstDay() throws Exception {
		SchoolEvent newYearsEve = event("31", at(2026, Calendar.DECEMBER, 31, 10, 0), 60, RepeatType.NEVER, EventType.PRIVATE);
		SchoolEvent newYear = event("32", at(2027, Calendar.JANUARY, 1, 10, 0), 60, RepeatType.NEVER, EventType.PRIVATE);
		// The two events go straight into the repository's map, one on each side of the new year,
		// so the grids can load them.
		appointments().put("31", newYearsEve);
		appointments().put("32", newYear);

		// Month from the 16th: the grid begins with the 1st (a Tuesday, after one blank Monday) and
		// holds December alone.
		CalendarAdapter month = loadedGrid(new MonthPage(), day(2026, Calendar.DECEMBER, 16));
		// One blank leading cell before Tuesday the 1st plus 31 days, so the 31st is at position
		// 31 and dayEvents is indexed the same way.
		assertEquals(1 + 31, month.getCount());
		assertNull(month.getItem(0));
		assertTrue(AppUtils.isSameDay(day(2026, Calendar.DECEMBER, 1), month.getItem(1)));
		assertTrue(AppUtils.isSameDay(day(2026, Calendar.DECEMBER, 31), month.getItem(31)));
		assertEquals(newYearsEve, ((List<?>) month.dayEvents[31]).get(0));
		// A day without events may hold null, so the check tolerates it. No cell of December may
		// hold the new year's event.
		for (List<?> events : month.dayEvents)
			assertFalse(events != null && events.contains(newYear));

		// February of a leap year from its last day.
		CalendarAdapter february = loadedGrid(new MonthPage(), day(2028, Calendar.FEBRUARY, 29));
		// 1 February 2028 is also a Tuesday, giving one blank cell plus 29 days of the leap
		// February.
		assertEquals(1 + 29, february.getCount());

		// A week from its Sunday begins on Monday and runs across the new year.
		CalendarAdapter week = loadedGrid(new MonthPageBase(), day(2027, Calendar.JANUARY, 3));
		// Sunday 3 January 2027 belongs to the week from Monday 28 December. Position 3 is the
		// 31st, position 4 the 1st, and position 5, 2 January, has no events, so its list stays
		// null.
		assertEquals(7, week.getCount());
		assertTrue(AppUtils.isSameDay(day(2026, Calendar.DECEMBER, 28), week.getItem(0)));
		assertEquals(newYearsEve, ((List<?>) week.dayEvents[3]).get(0));
		assertEquals(newYear, ((List<?>) week.dayEvents[4]).get(0));
		assertNull(week.dayEvents[5]);
	}

	@Test
	public void remindersGoOffTheirMinutesBeforeTheNextOccurrence() {
		Calendar today = Calendar.getInstance();

		// Weekly, begun weeks ago two days before today's weekday: next in five days.
		Calendar weekday = at(today, -2 - 21, 10, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = remind(event("41", weekday, 60, RepeatType.WEEKLY, EventType.SCHOOL));
		assertEquals(at(today, 5, 9, 45).getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);

		// Yearly, begun a year and ten days ago: on its date next year.
		Calendar anniversary = at(today, -10, 0, 0);
		anniversary.add(Calendar.YEAR, -1);
		alarm = remind(event("42", anniversary, 0, RepeatType.ANNUALLY, EventType.ANNIVERSARY));
		Calendar next = at(today, -10, 23, 45);
		next.add(Calendar.YEAR, 1);
		next.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);

		// Daily, begun days ago: today, or tomorrow once today's time has passed.
		alarm = remind(event("43", at(today, -5, 10, 0), 60, RepeatType.DAILY, EventType.PRIVATE));
		// The expected time is computed after the scheduling, so today's 09:45 counts as passed
		// only if it has passed by then.
		Calendar daily = at(today, 0, 9, 45);
		if (daily.before(Calendar.getInstance()))
			daily.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(daily.getTimeInMillis(), alarm.triggerAtTime);

		// Once: ahead it goes off once; past, or with reminders switched off, not at all.
		alarm = remind(event("44", at(today, 1, 10, 0), 60, RepeatType.NEVER, EventType.PRIVATE));
		assertEquals(at(today, 1, 9, 45).getTimeInMillis(), alarm.triggerAtTime);
		// A once-only event gets an interval of 0. A past one, or any one while notifications are
		// disabled, gets no alarm at all.
		assertEquals(0, alarm.interval);
		assertNull(remind(event("45", at(today, -1, 10, 0), 60, RepeatType.NEVER, EventType.PRIVATE)));
		ReminderScheduler.setNotificationsEnabled(false);
		assertNull(remind(event("46", at(today, 1, 10, 0), 60, RepeatType.NEVER, EventType.PRIVATE)));
		// The setting is switched back on so it does not stay off for the tests that follow.
		ReminderScheduler.setNotificationsEnabled(true);
	}

	@Test
	public void beforeTheFirstSyncNoEventIsPlannedAndNotesStartWithANewOne() {
		// Without a login no term is chosen, so planning an event is refused with a toast and the
		// calendar stays shown, while the notes button opens a new note.
		startApp();
		clickMenu(R.id.action_add_event);
		assertEquals(activity.getString(R.string.toast_select_term_first), ShadowToast.getTextOfLatestToast());
		assertTrue(shownScreen() instanceof CalendarScreen2);
		click(R.id.IbCalendarNotes);
		assertTrue(shownScreen() instanceof CalendarPlanNoteScreen);
	}

	// ----------------------------------------------------------------- helpers

	private static Calendar day(int year, int month, int day) {
		return new GregorianCalendar(year, month, day);
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute);
	}

	/** The day so many days from the given one, at the time. */
	private static Calendar at(Calendar from, int days, int hour, int minute) {
		// Copies only year, month and day of the given date, then sets the time. Adding to
		// DAY_OF_YEAR rolls over month and year ends, for example 30 December plus 3 days gives 2
		// January.
		Calendar result = at(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), hour, minute);
		result.add(Calendar.DAY_OF_YEAR, days);
		return result;
	}

	/** An event of the minutes' length; 0 makes it a whole day. */
	private static SchoolEvent event(String id, Calendar start, int minutes, RepeatType repeat, EventType type) {
		Calendar end = AppUtils.copyCalendar(start);
		// With 0 minutes the end equals the start, and setting the hour to 0 moves a timed start's
		// end back to that day's midnight, which marks a whole day.
		end.add(Calendar.MINUTE, minutes);
		if (minutes == 0)
			end.set(Calendar.HOUR_OF_DAY, 0);
		return new SchoolEvent(id, "Termin " + id, "", start, end, repeat, type, 0);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, SchoolEvent> appointments() throws Exception {
		// The field is static, so get(null) returns the repository's live map, and entries put
		// into it are seen by the loading code.
		Field field = ModelRepository.class.getDeclaredField("appointments");
		field.setAccessible(true);
		return (Map<String, SchoolEvent>) field.get(null);
	}

	/** The grid of a week (MonthPageBase) or month (MonthPage) page showing the date, loaded. */
	private static CalendarAdapter loadedGrid(CalendarPage page, Calendar date) {
		// The page is given the date before the adapter is built, so the grid covers that date's
		// week or month.
		page.setCalendar(date);
		final CalendarAdapter adapter = new CalendarAdapter(page, page);
		adapter.notifyDataSetChanged();
		// Loading is asynchronous. The grid counts as loaded once the last cell's hasEvents entry
		// is set.
		waitUntil("grid loaded", () -> adapter.hasEvents[adapter.getCount() - 1]);
		return adapter;
	}

	/** Sets a 15 minutes reminder on the event; its alarm, or null. */
	private static ShadowAlarmManager.ScheduledAlarm remind(SchoolEvent event) {
		// Every event here gets a 15 minutes reminder, which sets the expected times above to 15
		// minutes before the start.
		event.setReminderMinutes(15);
		ReminderScheduler.updateReminder(event);
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The alarm is found by the "name" extra of its PendingIntent's intent equalling the
		// event's tag. null means none was scheduled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
			if (event.getTag().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name")))
				return alarm;
		return null;
	}
}
