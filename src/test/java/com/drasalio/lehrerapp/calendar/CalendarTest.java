/*
 * Drives the calendar screens from MainActivity on StubServer's sample data. It covers the day,
 * week and month views with their synced events, paging with buttons and swipes, opening event and
 * lesson details, planning, editing and deleting events, writing notes, and a reminder that fires
 * a notification whose intent shows a dialog. Every helper reads the same CalendarPage, pages[1]
 * of the current CalendarScreen, so header, grid, event list and day slots belong to one page.
 * Grid and list access waits for the asynchronous loading first. Server state is read under its
 * monitor with onServer, which is how every change the tests make is confirmed to have been sent.
 */
package com.drasalio.lehrerapp.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.MainActivity;
import com.drasalio.lehrerapp.MenuSection;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.courses.LessonScreen;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The calendar's jobs, from MainActivity on the stand-in server's sample data. */
public class CalendarTest extends AppTestBase {

	@Test
	public void dayWeekAndMonthShowTheSyncedEvents() {
		openCalendar();
		// Today's day page: the daily jogging at 06:30 and the now line in the current half hour.
		Calendar now = Calendar.getInstance();
		// Day rows are half hours, numbered hour × 2 + minute / 30, so slot 13 is 06:30–07:00.
		assertTrue(slotTitles(13).contains("Joggen"));
		// For example at 14:47 this gives 28 + 1 = 29.
		int nowSlot = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
		assertEquals(View.VISIBLE, slotView(nowSlot).findViewById(R.id.VNow).getVisibility());

		// Month: December 2026, the Christmas vacation's corner from the 21st; the list from the
		// chosen 20th to the month's end with the yearly birthday and the vacation as whole days.
		click(R.id.TvCalendarMonth);
		goToMonth(2026, Calendar.DECEMBER);
		assertEquals("Dezember 2026", header());
		// 21 December, the first vacation day, shows the vacation corner drawable and the event
		// marker, while the 20th has no corner.
		View cell = cell(date(2026, Calendar.DECEMBER, 21));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.IvCellCorner).getVisibility());
		assertEquals(R.drawable.ecke_ferien, shadowOf(((ImageView) cell.findViewById(R.id.IvCellCorner)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.VCellMarker).getVisibility());
		assertEquals(View.GONE, cell(date(2026, Calendar.DECEMBER, 20)).findViewById(R.id.IvCellCorner).getVisibility());
		tapDay(date(2026, Calendar.DECEMBER, 20));
		// Tapping the 20th lists the twelve days from the 20th to the 31st. Each day's whole-day
		// names come before its timed ones, as listedDays collects them in that order.
		List<List<String>> days = listedDays(12);
		assertEquals(asList("Geburtstag Oma", "Joggen"), days.get(0));
		assertEquals(asList("Weihnachtsferien", "Joggen"), days.get(1));

		// The same day in the day view: the birthday in the whole-day strip.
		click(R.id.TvCalendarDay);
		// 20 December 2026 is a Sunday.
		assertEquals("Sonntag, 20.12.2026", header());
		assertEquals(asList("Geburtstag Oma"), texts(page().getView().findViewById(R.id.LlWholeDayEvents)));
		assertTrue(slotTitles(13).contains("Joggen"));

		// The week strip from Monday; from the chosen Wednesday the list runs to Sunday, with the
		// timetable's lessons and the weekly conference on Wednesday only, in order of time.
		click(R.id.TvCalendarWeek);
		// Monday 14 December is the first cell, at position 0, of the week strip.
		assertEquals("14", text(cell(date(2026, Calendar.DECEMBER, 14)).findViewById(R.id.TvCellDay)));
		assertEquals(0, cellPosition(date(2026, Calendar.DECEMBER, 14)));
		tapDay(date(2026, Calendar.DECEMBER, 16));
		// From Wednesday the 16th the list holds the five days up to Sunday the 20th, so
		// days.get(4) is the Sunday with the birthday.
		days = listedDays(5);
		assertEquals(asList("Joggen", "Mathematik", "Physik", "Physik", "Lehrerkonferenz"), subjects(days.get(0)));
		// Each timed row's marker shows its own event's colour (a marker of an event running now
		// stays hidden).
		CalendarGridAdapter list = page().getGridAdapter();
		ViewGroup timed = (ViewGroup) list.getView(0, null, page().getEventList()).findViewById(R.id.LlTimedEvents);
		List<Integer> expected = new ArrayList<Integer>(), shown = new ArrayList<Integer>();
		int row = 0;
		// Events for which occursOn the listed day is true are skipped and do not advance row. The
		// rows of LlTimedEvents are matched to the remaining events in list order.
		for (SchoolEvent event : (List<SchoolEvent>) list.getItem(0)) {
			if (event.occursOn((Calendar) list.days.get(0)))
				continue;
			View marker = timed.getChildAt(row++).findViewById(R.id.VEventMarker);
			if (marker.getVisibility() == View.VISIBLE) {
				expected.add(event.getColor());
				shown.add(((GradientDrawable) marker.getBackground()).getColor().getDefaultColor());
			}
		}
		// The timed rows must show at least two different colours, or equal lists could pass
		// without each row showing its own event's colour.
		assertTrue(new HashSet<Integer>(expected).size() > 1);
		assertEquals(expected, shown);
		assertEquals(asList("Joggen", "Deutsch", "Elternabend 7b"), subjects(days.get(1)));
		assertEquals(asList("Geburtstag Oma", "Joggen"), days.get(4));
	}

	@Test
	public void pagesMoveByTheirUnitAndTodayAndTappedDaysAreShown() {
		openCalendar();
		Calendar day = Calendar.getInstance();
		// Headers use SimpleDateFormat in the default locale, so the expected strings are built
		// the same way.
		String today = format("EEEE, dd.MM.yyyy", day);
		assertEquals(today, header());
		click(R.id.IbCalendarNext);
		assertEquals(format("EEEE, dd.MM.yyyy", shifted(day, Calendar.DAY_OF_YEAR, 1)), header());
		swipe(-1);
		assertEquals(today, header());
		click(R.id.IbCalendarPrevious);
		assertEquals(format("EEEE, dd.MM.yyyy", shifted(day, Calendar.DAY_OF_YEAR, -1)), header());
		clickMenu(R.id.action_show_today);
		assertEquals(today, header());

		// Week: a week on, then on to a week that spans two months; tapping its days keeps the week.
		click(R.id.TvCalendarWeek);
		assertEquals(format("MMMM 'KW' w", day), header());
		swipe(1);
		Calendar week = shifted(day, Calendar.WEEK_OF_YEAR, 1);
		assertEquals(format("MMMM 'KW' w", week), header());
		// Moves week by week until the first and last cells fall in different months, keeping week
		// in step with each click.
		while (month(0) == month(6)) {
			click(R.id.IbCalendarNext);
			week = shifted(week, Calendar.WEEK_OF_YEAR, 1);
		}
		String title = format("MMMM 'KW' w", week);
		assertEquals(title, header());
		Calendar first = cellDate(0), last = cellDate(6);
		tapDay(last);
		assertEquals(title, header());
		// Tapping a day moves the page's date but keeps the grid's first cell and the header, as
		// checked from both ends of the week.
		assertTrue(AppUtils.isSameDay(last, page().getCalendar()));
		assertTrue(AppUtils.isSameDay(first, cellDate(0)));
		tapDay(first);
		assertEquals(title, header());
		assertTrue(AppUtils.isSameDay(first, page().getCalendar()));
		clickMenu(R.id.action_show_today);
		assertEquals(format("MMMM 'KW' w", day), header());

		// Month: the next month, and a tapped day starts its list.
		click(R.id.TvCalendarMonth);
		assertEquals(format("MMMM yyyy", day), header());
		click(R.id.IbCalendarNext);
		Calendar month = shifted(day, Calendar.MONTH, 1);
		assertEquals(format("MMMM yyyy", month), header());
		// The tapped 10th must become the first day of the list.
		month.set(Calendar.DAY_OF_MONTH, 10);
		tapDay(month);
		assertEquals(format("MMMM yyyy", month), header());
		// The days list is taken once and watched until the asynchronous loading fills it.
		final List<?> listed = page().getGridAdapter().days;
		waitUntil("list from the tapped day", () -> !listed.isEmpty());
		assertTrue(AppUtils.isSameDay(month, (Calendar) listed.get(0)));
	}

	@Test
	public void anEventOpensItsDetailsAndALessonItsLesson() {
		openCalendar();
		goToDay(date(2026, Calendar.DECEMBER, 16));
		// Slot 28 is 14:00–14:30 on Wednesday the 16th, where the weekly conference starts.
		clickSlotEvent(28);
		assertTrue(shownScreen() instanceof EventDetailScreen);
		assertEquals("Lehrerkonferenz", text(activity.findViewById(R.id.TvName)));
		assertEquals("von Mi. 04.11.2026 14:00 bis 15:30 Uhr", text(activity.findViewById(R.id.TvTimeFrame)));
		assertEquals("Wöchentlich", text(activity.findViewById(R.id.TvRepeat)));
		assertEquals("Schule", text(activity.findViewById(R.id.TvType)));
		assertEquals("Keine Erinnerung", text(activity.findViewById(R.id.TvReminder)));
		assertEquals("Aula", text(activity.findViewById(R.id.TvDescription)));
		assertEquals(activity.getResources().getColor(R.color.title_background),
				((GradientDrawable) activity.findViewById(R.id.VType).getBackground()).getColor().getDefaultColor());

		activity.onBackPressed();
		idle();
		assertTrue(shownScreen() instanceof CalendarScreen2);
		// Slot 19, 09:30–10:00, holds a lesson, which opens the lesson screen instead of event
		// details.
		clickSlotEvent(19);
		assertTrue(shownScreen() instanceof LessonScreen);
	}

	@Test
	public void aPlannedEventIsSentAndShown() throws Exception {
		openCalendar();
		clickMenu(R.id.action_add_event);
		assertTrue(shownScreen() instanceof CalendarPlanEventScreen);
		// Saving the empty form is refused with the invalid-name toast.
		clickMenu(R.id.action_save);
		assertEquals(activity.getString(R.string.toast_invalid_name), ShadowToast.getTextOfLatestToast());

		// A start in the past is pointed out when it is picked.
		Calendar yesterday = shifted(Calendar.getInstance(), Calendar.DAY_OF_YEAR, -1);
		pick(R.id.FlStart, yesterday, 10, 0);
		assertEquals(activity.getString(R.string.toast_date_past), ShadowToast.getTextOfLatestToast());

		Calendar tomorrow = shifted(Calendar.getInstance(), Calendar.DAY_OF_YEAR, 1);
		pick(R.id.FlStart, tomorrow, 10, 0);
		pick(R.id.FlEnd, tomorrow, 11, 30);
		((EditText) activity.findViewById(R.id.EtEventName)).setText("Sprechstunde");
		((EditText) activity.findViewById(R.id.EtEventDescription)).setText("Raum 3");
		// The test expects spinner positions 1 and 2 to reach the server as appointment_type 2 and
		// appointment_repeating 3.
		select(R.id.SType, 1);
		select(R.id.SRepeat, 2);
		clickMenu(R.id.action_save);
		waitUntil("event on the server", () -> onServer("appointments", "title", "Sprechstunde") != null);
		JSONObject sent = onServer("appointments", "title", "Sprechstunde");
		assertEquals("Raum 3", sent.getString("description"));
		// Dates and times go to the server as yyyy-MM-dd and HH:mm:ss strings.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), sent.getString("startdate"));
		assertEquals("10:00:00", sent.getString("starttime"));
		assertEquals("11:30:00", sent.getString("endtime"));
		assertEquals(2, sent.getInt("appointment_type"));
		assertEquals(3, sent.getInt("appointment_repeating"));

		// Back in the calendar, tomorrow and a week later hold it.
		waitUntil("back in the calendar", () -> shownScreen() instanceof CalendarScreen2);
		// In the day view Next shows tomorrow, where slot 20 is 10:00–10:30. Switching to the
		// week, paging one week on and back to the day tab shows the weekly event's next
		// occurrence.
		click(R.id.IbCalendarNext);
		assertTrue(slotTitles(20).contains("Sprechstunde"));
		click(R.id.TvCalendarWeek);
		click(R.id.IbCalendarNext);
		click(R.id.TvCalendarDay);
		assertEquals(format("EEEE, dd.MM.yyyy", shifted(tomorrow, Calendar.WEEK_OF_YEAR, 1)), header());
		assertTrue(slotTitles(20).contains("Sprechstunde"));
	}

	@Test
	public void anEventIsEditedAndDeleted() throws Exception {
		openCalendar();
		goToDay(date(2026, Calendar.DECEMBER, 18));
		// Slot 31 is 15:30 on 18 December, the start of appointment 302.
		clickSlotEvent(31);
		assertEquals("Zahnarzt", text(activity.findViewById(R.id.TvName)));
		clickMenu(R.id.action_edit);
		assertTrue(shownScreen() instanceof CalendarPlanEventScreen);
		// Filling in the form keeps the event's times; the whole-day switch then changes them.
		assertEquals("15:30", text(activity.findViewById(R.id.TvStartTime)));
		assertEquals("16:15", text(activity.findViewById(R.id.TvEndTime)));
		((EditText) activity.findViewById(R.id.EtEventName)).setText("Zahnarzt Kontrolle");
		click(R.id.SWholeDay);
		clickMenu(R.id.action_save);
		waitUntil("edit on the server", () -> onServer("appointments", "title", "Zahnarzt Kontrolle") != null);
		JSONObject sent = onServer("appointments", "id", "302");
		assertEquals("Zahnarzt Kontrolle", sent.getString("title"));
		assertEquals("2026-12-18", sent.getString("startdate"));
		// The server may leave starttime out for a whole-day event; optString reads a missing
		// value as midnight.
		assertEquals("00:00:00", sent.optString("starttime", "00:00:00"));
		waitUntil("details again", () -> shownScreen() instanceof EventDetailScreen);
		assertEquals("Zahnarzt Kontrolle", text(activity.findViewById(R.id.TvName)));
		assertTrue(text(activity.findViewById(R.id.TvTimeFrame)).startsWith("Ganztägig"));

		clickMenu(R.id.action_remove);
		waitUntil("deleted on the server", () -> onServer("appointments", "id", "302") == null);
		waitUntil("back in the calendar", () -> shownScreen() instanceof CalendarScreen2);
		// After the delete the appointment is gone from both the server and the repository.
		assertTrue(ModelRepository.getAppointment("302") == null);
	}

	@Test
	public void calendarNotesAreListedWrittenEditedAndDeleted() throws Exception {
		openCalendar();
		click(R.id.IbCalendarNotes);
		assertTrue(shownScreen() instanceof CalendarNotesScreen);
		// The three sample notes in list order. Position 1 is note 402 and position 0 is note 401.
		assertEquals(asList("Kopien für die Klassenarbeit machen", "Bücher in der Bibliothek abgeben",
				"Noten bis Freitag eintragen"), noteTexts());

		// A tap opens a note; its edit is sent.
		notes().performItemClick(null, 1, 1);
		idle();
		assertTrue(shownScreen() instanceof CalendarPlanNoteScreen);
		EditText note = (EditText) activity.findViewById(R.id.EtNote);
		assertEquals("Bücher in der Bibliothek abgeben", note.getText().toString());
		note.setText("Bücher abgeben");
		clickMenu(R.id.action_save);
		waitUntil("edit on the server", () -> "Bücher abgeben".equals(onServer("calendarnotes", "id", "402").optString("text")));
		waitUntil("back in the list", () -> shownScreen() instanceof CalendarNotesScreen);
		assertEquals("Bücher abgeben", noteTexts().get(1));

		// A long tap deletes one once it is confirmed.
		notes().getOnItemLongClickListener().onItemLongClick(notes(), null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("deleted on the server", () -> onServer("calendarnotes", "id", "401") == null);
		waitUntil("list without it", () -> noteTexts().size() == 2);

		// A new note: an empty one is refused, a written one is sent, dated today.
		clickMenu(R.id.action_add_note);
		assertTrue(shownScreen() instanceof CalendarPlanNoteScreen);
		// Saving an empty new note is refused with a toast. The written one is sent dated today.
		clickMenu(R.id.action_save);
		assertEquals(activity.getString(R.string.toast_invalid_content), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.EtNote)).setText("Elternbriefe austeilen");
		clickMenu(R.id.action_save);
		waitUntil("new note on the server", () -> onServer("calendarnotes", "text", "Elternbriefe austeilen") != null);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				onServer("calendarnotes", "text", "Elternbriefe austeilen").getString("date"));
		waitUntil("listed", () -> shownScreen() instanceof CalendarNotesScreen && noteTexts().contains("Elternbriefe austeilen"));
	}

	@Test
	public void aReminderFiresANotificationThatShowsItsDialog() throws Exception {
		openCalendar();
		// The daily jogging at 06:30 gets a reminder 15 minutes before.
		clickSlotEvent(13);
		clickMenu(R.id.action_edit);
		// The test expects reminder spinner position 3 to mean 15 minutes before.
		select(R.id.SReminder, 3);
		clickMenu(R.id.action_save);
		waitUntil("details again", () -> shownScreen() instanceof EventDetailScreen);
		assertEquals("15 Minuten vorher", text(activity.findViewById(R.id.TvReminder)));

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The next alarm is at 06:15 today, or tomorrow once 06:15 has passed, and repeats daily.
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 6);
		expected.set(Calendar.MINUTE, 15);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		if (expected.before(Calendar.getInstance()))
			expected.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// The alarm goes off: the notification's intent opens MainActivity with the dialog.
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Joggen", shadowOf(notification).getContentTitle().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The notification's content intent is delivered to the running activity, which shows the
		// reminder dialog with the event's times.
		controller.newIntent(open);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Joggen", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("von 06:30 bis 07:00"));
	}

	// ----------------------------------------------------------------- helpers

	private void openCalendar() {
		startLoggedIn();
		openSection(MenuSection.CALENDAR);
	}

	private CalendarPage page() {
		// pages[1] of the current CalendarScreen; every helper below goes through it.
		return ((CalendarScreen) currentScreen()).pages[1];
	}

	private String header() {
		return ((TextView) activity.findViewById(R.id.TvCalendarHeader)).getText().toString();
	}

	private static String format(String pattern, Calendar date) {
		return new SimpleDateFormat(pattern).format(date.getTime());
	}

	private static Calendar shifted(Calendar date, int field, int amount) {
		Calendar result = AppUtils.copyCalendar(date);
		result.add(field, amount);
		return result;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Swipes the pager one page on (1) or back (-1), as a finger does. */
	private void swipe(int direction) {
		ViewPager pager = ((CalendarScreen) currentScreen()).pager;
		pager.beginFakeDrag();
		// Ten drags of a fifteenth of the pager's width each move it two thirds of a page, for
		// example 100 px each on a 1500 px pager. A negative offset moves to the next page.
		for (int i = 1; i <= 10; i++)
			pager.fakeDragBy(-direction * pager.getWidth() / 15f);
		pager.endFakeDrag();
		// The scroll's animation frames, which draws run on a device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		idle();
	}

	private Calendar cellDate(int position) {
		return grid().getItem(position);
	}

	private int month(int position) {
		return cellDate(position).get(Calendar.MONTH);
	}

	private static Calendar date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day);
	}

	/** Shows the day in the day view: the month view's buttons, a tap on the day, the day tab. */
	private void goToDay(Calendar date) {
		click(R.id.TvCalendarMonth);
		goToMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
		tapDay(date);
		click(R.id.TvCalendarDay);
	}

	/** Taps the first event that starts in the half hour of the day page. */
	private void clickSlotEvent(int slot) {
		((ViewGroup) slotView(slot).findViewById(R.id.LlTimedEvents)).getChildAt(0).performClick();
		idle();
	}

	/** Picks a date and time in the plan screen's picker for the start or end field. */
	private void pick(int fieldId, Calendar date, int hour, int minute) {
		click(fieldId);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.TimePicker);
		time.setHour(hour);
		time.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void select(int spinnerId, int position) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		spinner.setSelection(position);
		idle();
		assertEquals(position, spinner.getSelectedItemPosition());
	}

	private ListView notes() {
		return (ListView) activity.findViewById(R.id.LvNotes);
	}

	private List<String> noteTexts() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < notes().getAdapter().getCount(); i++)
			texts.add(text(notes().getAdapter().getView(i, null, notes()).findViewById(R.id.TvNoteText)));
		return texts;
	}

	/** The item of the server's collection whose key has the value, or null. */
	private JSONObject onServer(String collection, String key, String value) {
		synchronized (server) {
			JSONArray items = server.state().optJSONArray(collection);
			for (int i = 0; i < items.length(); i++)
				if (value.equals(items.optJSONObject(i).optString(key)))
					return items.optJSONObject(i);
			return null;
		}
	}

	/** Pages the month view with its own buttons to the month. */
	private void goToMonth(int year, int month) {
		Calendar shown = page().getCalendar();
		// Months are counted as year × 12 + month. From March 2026 to December 2026 that gives 9,
		// so Next is clicked nine times; a negative difference clicks Previous.
		int diff = year * 12 + month - shown.get(Calendar.YEAR) * 12 - shown.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(diff); i++)
			click(diff > 0 ? R.id.IbCalendarNext : R.id.IbCalendarPrevious);
	}

	/** The week or month grid's adapter, once it has loaded its days. */
	private CalendarAdapter grid() {
		final CalendarAdapter adapter = (CalendarAdapter) page().getGrid().getAdapter();
		// Loading is asynchronous. The grid counts as loaded when it has cells and the last one's
		// hasEvents entry is set.
		waitUntil("grid loaded", () -> adapter.getCount() > 0 && adapter.hasEvents[adapter.getCount() - 1]);
		return adapter;
	}

	private int cellPosition(Calendar date) {
		CalendarAdapter adapter = grid();
		for (int i = 0; i < adapter.getCount(); i++)
			if (AppUtils.isSameDay(adapter.getItem(i), date))
				return i;
		// Reaching here means the date is not in the shown grid, which fails the test.
		throw new AssertionError("no cell for " + date.getTime());
	}

	private View cell(Calendar date) {
		GridView grid = page().getGrid();
		// Builds a fresh cell view with no view to reuse, so it shows the adapter's current data.
		return grid.getAdapter().getView(cellPosition(date), null, grid);
	}

	/** Taps the day in the week or month grid. */
	private void tapDay(Calendar date) {
		int position = cellPosition(date);
		page().getGrid().performItemClick(null, position, position);
		idle();
	}

	private View slotView(int slot) {
		// The day page's list has one row per half hour, as in the slot numbering above.
		ListView list = ((DayPage) page()).dayList;
		return list.getAdapter().getView(slot, null, list);
	}

	private List<String> slotTitles(int slot) {
		return texts(slotView(slot).findViewById(R.id.LlTimedEvents));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** Per listed day of the week or month page: its whole-day rows, then its timed rows' names. */
	private List<List<String>> listedDays(final int count) {
		final CalendarGridAdapter adapter = page().getGridAdapter();
		// The wait needs both the adapter's count and its days list at the expected size, as they
		// fill asynchronously.
		waitUntil("list loaded", () -> adapter.getCount() == count && adapter.days.size() == count);
		List<List<String>> days = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, page().getEventList());
			List<String> names = new ArrayList<String>();
			collect(row.findViewById(R.id.LlWholeDayEvents), names);
			collect(row.findViewById(R.id.LlTimedEvents), names);
			days.add(names);
		}
		return days;
	}

	/** Lessons by their subject alone (the rest of their title is the course's). */
	private static List<String> subjects(List<String> names) {
		List<String> result = new ArrayList<String>();
		for (String name : names)
			result.add(name.replaceAll("^(Mathematik|Deutsch|Physik) .*", "$1"));
		return result;
	}

	private static void collect(View view, List<String> texts) {
		// Depth-first, so texts come in layout order. Event time views are left out so only names
		// are collected, and other views that are not groups are ignored.
		if (view instanceof TextView && view.getId() != R.id.TvEventTime)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
