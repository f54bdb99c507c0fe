/*
 * Robolectric tests of the general settings entries (notifications, imprint), the drawer's news
 * button and the rating prompt shown at app starts. Preferences are written before startApp or
 * startLoggedIn so the app reads them while starting. restart builds a new MainActivity in the
 * same process, so preferences and static state carry over. Scheduled alarms are read from the
 * shadow AlarmManager and named by the "name" extra of each alarm's saved intent.
 */
package com.drasalio.lehrerapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.drasalio.lehrerapp.App;
import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.MainActivity;
import com.drasalio.lehrerapp.MenuSection;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ReminderScheduler;
import com.drasalio.lehrerapp.news.NewsScreen;
import com.drasalio.lehrerapp.settings2.ImprintScreen;
import com.drasalio.lehrerapp.settings2.NotificationsScreen;
import com.drasalio.lehrerapp.util.Switch;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The general section, the news from the drawer's button and the rating prompt. */
public class GeneralTest extends AppTestBase {

	/** Records the screen views that reach the stand-in tracker. */
	static final class RecordingTracker extends Tracker {
		/**
		 * One entry per send, holding the screen name set last.
		 */
		final List<String> views = new ArrayList<>();
		private String screenName;

		@Override
		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}

		@Override
		public void send(Map<String, String> hit) {
			// The hit map is ignored; only the current screen name is recorded.
			views.add(screenName);
		}
	}

	@Test
	public void notificationsTurnTheRemindersOffAndOn() {
		// The key is an event id and the value its reminder minutes, so event 305 ("Joggen") gets
		// an alarm at login.
		prefs().edit().putInt("305", 15).commit();
		startLoggedIn();
		assertEquals("[Joggen]", alarmNames());
		// Entry 0 of the general list is the notifications screen.
		openGeneralEntry(0);
		assertTrue(shownScreen() instanceof NotificationsScreen);
		Switch enabled = (Switch) activity.findViewById(R.id.SEnabled);
		assertTrue(enabled.isChecked());

		// Switching off cancels every alarm; switching on schedules them again from the stored
		// reminders.
		click(R.id.SEnabled);
		assertFalse(ReminderScheduler.isNotificationsEnabled());
		assertEquals("[]", alarmNames());
		click(R.id.SEnabled);
		assertTrue(ReminderScheduler.isNotificationsEnabled());
		assertEquals("[Joggen]", alarmNames());
	}

	@Test
	public void imprintShowsThePageAndItsSwitchStopsTheScreenViews() throws Exception {
		startApp();
		RecordingTracker tracker = new RecordingTracker();
		// The private tracker field is replaced by reflection so that the screen views sent are
		// recorded.
		Field field = App.class.getDeclaredField("tracker");
		field.setAccessible(true);
		field.set(activity.getApplication(), tracker);
		openGeneralEntry(1);
		assertTrue(shownScreen() instanceof ImprintScreen);
		// Opening the general section and then the imprint gives two views.
		assertEquals("[general, general imprint]", tracker.views.toString());
		WebView page = (WebView) activity.findViewById(R.id.WvImprint);
		assertEquals("file:///android_asset/imprint.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream asset = activity.getAssets().open("imprint.html")) {
			assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("Lehrer-App"));
		}
		assertTrue(((Switch) activity.findViewById(R.id.SAllowTracking)).isChecked());

		// With tracking off, going back and reopening settings must not add a view.
		click(R.id.SAllowTracking);
		assertFalse(App.isAnalyticsEnabled());
		activity.onBackPressed();
		idle();
		openSection(MenuSection.SETTINGS);
		assertEquals("[general, general imprint]", tracker.views.toString());

		openGeneralEntry(1);
		assertFalse(((Switch) activity.findViewById(R.id.SAllowTracking)).isChecked());
		click(R.id.SAllowTracking);
		assertTrue(App.isAnalyticsEnabled());
		activity.onBackPressed();
		idle();
		// After tracking is back on, returning to the general list records one more view.
		assertEquals("[general, general imprint, general]", tracker.views.toString());
	}

	@Test
	public void theDrawersButtonOpensTheNews() {
		startLoggedIn();
		click(R.id.BtNews);
		assertTrue(shownScreen() instanceof NewsScreen);
		assertEquals("Neuigkeiten", activity.getSupportActionBar().getTitle().toString());
		// The fixture news gives 14 rows.
		assertEquals(14, ((ListView) activity.findViewById(R.id.LvNews)).getAdapter().getCount());
	}

	@Test
	public void theTenthStartAsksToRateWithFeedbackMailAndStorePage() {
		// 9 earlier starts make this the tenth, which shows the prompt; the neutral button opens a
		// mail chooser for feedback.
		prefs().edit().putInt("times_opened", 9).commit();
		startApp();
		ratingPrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@mail.example?subject=Lehrer-App%20Feedback", mail.getDataString());

		// The twentieth start shows it again; the positive button opens the store page and stops
		// the prompt, so the thirtieth start has none.
		prefs().edit().putInt("times_opened", 19).commit();
		restart();
		ratingPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.drasalio.lehrerapp", store.getDataString());
		prefs().edit().putInt("times_opened", 29).commit();
		restart();
		assertNull(shownRatingPrompt());
	}

	// --- rules

	@Test
	public void ratingPromptComesAtEveryTenthStartUntilDisabled() {
		// Starts 9, 10 and 11: only the tenth prompts, and each start adds one to the counter,
		// which ends at 11.
		prefs().edit().putInt("times_opened", 8).commit();
		startApp();
		assertNull(shownRatingPrompt());
		restart();
		ratingPrompt();
		restart();
		assertNull(shownRatingPrompt());
		assertEquals(11, prefs().getInt("times_opened", 0));

		prefs().edit().putInt("times_opened", 19).commit();
		restart();
		// The negative button also stops the prompt at the thirtieth start.
		ratingPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		prefs().edit().putInt("times_opened", 29).commit();
		restart();
		assertNull(shownRatingPrompt());
	}

	@Test
	public void enablingSetsAnAlarmForEveryEventWithAReminderAtItsNextTime() throws Exception {
		// Weekly on Wednesdays 14:00 with 30 minutes, and a class trip from a week ahead with 10.
		Calendar start = Calendar.getInstance();
		// The trip starts a week from today and ends four days later.
		start.add(Calendar.DAY_OF_YEAR, 7);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, 4);
		synchronized (server) {
			serverItem("appointments", "306").put("startdate", String.format("%tF", start)).put("enddate", String.format("%tF", end));
		}
		// Notifications off means nothing is scheduled at login. Reminders are 30 minutes for
		// event 304 and 10 for 306.
		prefs().edit().putBoolean("notifications", false).putInt("304", 30).putInt("306", 10).commit();
		startLoggedIn();
		assertEquals("[]", alarmNames());
		openGeneralEntry(0);
		click(R.id.SEnabled);
		// Only events with a reminder get an alarm; names are sorted.
		assertEquals("[Klassenfahrt 9a, Lehrerkonferenz]", alarmNames());

		Calendar trip = Calendar.getInstance();
		trip.setTimeInMillis(alarm("Klassenfahrt 9a").getTriggerAtMs());
		// The trip alarm fires 10 minutes before its start at midnight, so at 23:50 on the day
		// before. The expected date is therefore moved back one day.
		start.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals(String.format("%tF 23:50", start), String.format("%tF %<tR", trip));
		ScheduledAlarm weekly = alarm("Lehrerkonferenz");
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(weekly.getTriggerAtMs());
		assertEquals(Calendar.WEDNESDAY, next.get(Calendar.DAY_OF_WEEK));
		// The meeting starts at 14:00 and its reminder is 30 minutes, so the alarm is set for
		// 13:30.
		assertEquals("13:30", String.format("%tR", next));
		long now = System.currentTimeMillis();
		// The first alarm is the next Wednesday within the coming week.
		assertTrue(next.getTimeInMillis() > now && next.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY * 7);
		// The alarm repeats every seven days.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.getIntervalMs());
	}

	// --- helpers

	private static SharedPreferences prefs() {
		// The same default store the app reads at start.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void openGeneralEntry(int position) {
		openSection(MenuSection.GENERAL);
		((ListView) activity.findViewById(R.id.LvGeneral)).performItemClick(null, position, position);
		idle();
	}

	/** Closes MainActivity and starts it again in the same process. */
	private void restart() {
		// Runs the old activity down to destroy. Resetting the shown dialogs keeps its prompt from
		// being found again.
		controller.pause().stop().destroy();
		ShadowDialog.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private AlertDialog ratingPrompt() {
		AlertDialog prompt = shownRatingPrompt();
		assertNotNull("rating prompt shows", prompt);
		return prompt;
	}

	private AlertDialog shownRatingPrompt() {
		// The prompt is found by its title, because other dialogs may be shown too.
		String title = activity.getString(R.string.label_rating_title);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle())))
				return (AlertDialog) dialog;
		return null;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private String alarmNames() {
		List<String> names = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms())
			names.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
		// Sorting makes the result independent of the order of scheduling.
		java.util.Collections.sort(names);
		return names.toString();
	}

	private ScheduledAlarm alarm(String name) {
		for (ScheduledAlarm alarm : alarms())
			if (name.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name")))
				return alarm;
		// null when no alarm carries that name.
		return null;
	}
}
