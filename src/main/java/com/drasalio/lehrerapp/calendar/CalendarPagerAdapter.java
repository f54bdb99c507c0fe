/*
 * Supplies calendar pages to the screen's ViewPager. Constructing it installs it on the pager and
 * centres the pager. Each requested position gets a new page dated one calendar unit before, at or
 * after the screen's current date, and that page is also recorded in the screen's three-slot page
 * window.
 */
package com.drasalio.lehrerapp.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	final CalendarScreen screen;

	public CalendarPagerAdapter(CalendarScreen screen,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.screen = screen;
		screen.pager.setAdapter(this);
		// 65536 / 2 = 32768, which leaves room to swipe a long way in both directions.
		screen.currentPage = getCount() / 2;
		screen.pager.setCurrentItem(screen.currentPage, false);
	}

	@Override
	public int getCount() {
		return 65536;
	}

	@Override
	public Fragment getItem(int position) {
		CalendarPage newFragment = screen.createPage();
		Bundle args = new Bundle();
		Calendar newDate = screen.getCurrentDate();
		if (position < screen.currentPage) {
			// The copy is needed because subtractUnit changes the Calendar it is given; without it
			// the screen's shared current date would move.
			newDate = screen.subtractUnit(
					AppUtils.copyCalendar(newDate),
					screen.getCalendarField());
			// The window shifts only once this side is filled, so slot 0 stays the earlier
			// neighbour, 1 the current page and 2 the later one.
			if (screen.pages[0] != null) {
				screen.pages[2] = screen.pages[1];
				screen.pages[1] = screen.pages[0];
			}
			screen.pages[0] = newFragment;
		} else if (position > screen.currentPage) {
			newDate = screen.addUnit(
					AppUtils.copyCalendar(newDate), screen.getCalendarField());
			if (screen.pages[2] != null) {
				screen.pages[0] = screen.pages[1];
				screen.pages[1] = screen.pages[2];
			}
			screen.pages[2] = newFragment;
		} else {
			screen.pages[1] = newFragment;
		}

		// CalendarPage.onCreateView reads this "time" value back to set the page's date.
		args.putLong("time", newDate.getTimeInMillis());
		newFragment.setListeners(screen, screen);
		newFragment.setArguments(args);
		return newFragment;
	}

}
