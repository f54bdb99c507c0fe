/*
 * Drives MainActivity through AppTestBase's start, click and wait helpers to check what a start
 * shows. It covers the calendar as the first screen, the drawer's sections in order, each section
 * opened from the drawer with its action-bar title, and how back walks from nested screens up to a
 * section's root and then finishes the activity. The back test empties the server's notes first
 * and later restarts on the cached data. That way the notes button's direct path to a new note and
 * the list's "Neue Notiz" are both taken.
 */
package com.drasalio.lehrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.calendar.CalendarNotesScreen;
import com.drasalio.lehrerapp.calendar.CalendarPlanNoteScreen;
import com.drasalio.lehrerapp.calendar.CalendarScreen2;
import com.drasalio.lehrerapp.courses.ScheduleScreen;
import com.drasalio.lehrerapp.settings.SettingsScreen;
import com.drasalio.lehrerapp.settings2.GeneralScreen;
import com.drasalio.lehrerapp.settings2.ImprintScreen;
import com.drasalio.lehrerapp.students.StudentsScreen;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONArray;
import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsCalendarAndTheDrawersSections() {
		startApp();
		assertTrue(shownScreen() instanceof CalendarScreen2);
		assertEquals("Kalender", activity.getSupportActionBar().getTitle().toString());
		ListView drawer = (ListView) activity.findViewById(R.id.LvDrawer);
		// One drawer row per MenuSection value. The loop below checks the rows' text in the
		// values' declaration order.
		assertEquals(MenuSection.values().length, drawer.getAdapter().getCount());
		String[] labels = {"Kalender", "Kursbuch", "Schüler", "Einstellungen", "Allgemein"};
		for (int i = 0; i < labels.length; i++) {
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
			assertEquals(labels[i], row.getText().toString());
		}
	}

	@Test
	public void eachSectionOpensFromTheDrawer() {
		startApp();
		Class<?>[] screens = {CalendarScreen2.class, ScheduleScreen.class, StudentsScreen.class,
				SettingsScreen.class, GeneralScreen.class};
		// The loop starts at SCHEDULE and ends at CALENDAR because the app opens on the calendar,
		// so every section is opened while another one is shown. screens is indexed by ordinal, so
		// its order must follow MenuSection's declaration order.
		for (MenuSection section : new MenuSection[]{MenuSection.SCHEDULE, MenuSection.STUDENTS,
				MenuSection.SETTINGS, MenuSection.GENERAL, MenuSection.CALENDAR}) {
			openSection(section);
			assertTrue(section.name(), screens[section.ordinal()].isInstance(shownScreen()));
			assertEquals(activity.getString(section.getTitleRes()), activity.getSupportActionBar().getTitle().toString());
		}
	}

	@Test
	public void backGoesUpToTheParentScreenAndLeavesFromTheRoot() throws Exception {
		synchronized (server) {
			// Emptying the server's notes under its monitor before the start means the synced term
			// has no calendar notes. The notes button below therefore goes straight to a new note
			// instead of the list.
			server.state().put("calendarnotes", new JSONArray());
		}
		startLoggedIn(true);
		openSection(MenuSection.GENERAL);
		ListView entries = (ListView) activity.findViewById(R.id.LvGeneral);
		// Row 1 of the general list is expected to open the imprint.
		entries.performItemClick(null, 1, 1);
		idle();
		assertTrue(shownScreen() instanceof ImprintScreen);
		activity.onBackPressed();
		idle();
		assertTrue(shownScreen() instanceof GeneralScreen);

		// With no notes the notes button opens a new note; back goes up to the list and the calendar.
		openSection(MenuSection.CALENDAR);
		click(R.id.IbCalendarNotes);
		assertTrue(shownScreen() instanceof CalendarPlanNoteScreen);
		// The new note backs out to the notes list, then to the calendar, and one more back
		// finishes the activity.
		assertBackShowsThenLeaves(CalendarNotesScreen.class, CalendarScreen2.class);

		// After the first note is saved, the list's "Neue Notiz" opens a new note.
		waitUntil("the app's threads", AppTestBase::appIdle);
		restartApp();
		waitUntil("cached data loaded", () -> !AppUtils.isProgressShowing() && shownScreen() instanceof CalendarScreen2);
		click(R.id.IbCalendarNotes);
		((EditText) activity.findViewById(R.id.EtNote)).setText("Elternbriefe austeilen");
		clickMenu(R.id.action_save);
		// Saving a first note shows the list, and the wait also needs the screen change and the
		// progress dialog to be over before the list's menu is used.
		waitUntil("the notes list", () -> shownScreen() instanceof CalendarNotesScreen && !Screen.isTransitioning()
				&& !AppUtils.isProgressShowing());
		clickMenu(R.id.action_add_note);
		assertTrue(shownScreen() instanceof CalendarPlanNoteScreen);
		assertBackShowsThenLeaves(CalendarNotesScreen.class, CalendarScreen2.class);
	}

	/** Each back shows the next of the screens, and one more leaves the app. */
	private void assertBackShowsThenLeaves(Class<?>... screens) {
		// Each back press is followed by idle so the screen change has run before the shown screen
		// is checked.
		for (Class<?> screen : screens) {
			activity.onBackPressed();
			idle();
			assertTrue(screen.getSimpleName(), screen.isInstance(shownScreen()));
		}
		// No idle is needed after the final press, because isFinishing is checked straight away.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
