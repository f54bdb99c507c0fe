package com.drasalio.lehrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.calendar.CalendarScreen2;
import com.drasalio.lehrerapp.courses.ScheduleScreen;
import com.drasalio.lehrerapp.settings.SettingsScreen;
import com.drasalio.lehrerapp.settings2.GeneralScreen;
import com.drasalio.lehrerapp.settings2.ImprintScreen;
import com.drasalio.lehrerapp.students.StudentsScreen;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsCalendarAndTheDrawersSections() {
		startApp();
		assertTrue(shownScreen() instanceof CalendarScreen2);
		assertEquals("Kalender", activity.getSupportActionBar().getTitle().toString());
		ListView drawer = (ListView) activity.findViewById(R.id.LvDrawer);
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
		for (MenuSection section : new MenuSection[]{MenuSection.SCHEDULE, MenuSection.STUDENTS,
				MenuSection.SETTINGS, MenuSection.GENERAL, MenuSection.CALENDAR}) {
			openSection(section);
			assertTrue(section.name(), screens[section.ordinal()].isInstance(shownScreen()));
			assertEquals(activity.getString(section.getTitleRes()), activity.getSupportActionBar().getTitle().toString());
		}
	}

	@Test
	public void backGoesUpToTheParentScreen() {
		startApp();
		openSection(MenuSection.GENERAL);
		ListView entries = (ListView) activity.findViewById(R.id.LvGeneral);
		entries.performItemClick(null, 1, 1);
		idle();
		assertTrue(shownScreen() instanceof ImprintScreen);
		activity.onBackPressed();
		idle();
		assertTrue(shownScreen() instanceof GeneralScreen);
	}
}
