package com.drasalio.lehrerapp.calendar;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

/**
 * This is the top level screen for the calendar fragment group. It is
 * responsible for setting up the ViewPager and initializing the pages. It does
 * not implement the pages themselves, see {@link CalendarPage}.
 * 
 * 
 */
public abstract class CalendarScreen extends Screen implements
		ViewPager.OnPageChangeListener, EventSelectionListener, CalendarListener {

	/**
	 * Holds the previous, current and next page, filled in by CalendarPagerAdapter.getItem.
	 */
	final CalendarPage[] pages = new CalendarPage[3];

	public CalendarScreen() {
		if (getCurrentDate() == null) {
			currentDate = Calendar.getInstance();
		}
	}

	/**
	 * Static, so all calendar screens share one date, and switching between day and month keeps
	 * it.
	 */
	private static Calendar currentDate;
	int currentPage;

	ViewPager pager;
	private ScreenListener listener;

	public Calendar getCurrentDate() {
		return currentDate;
	}

	@Override
	protected boolean showsSyncAction() {
		return false;
	}

	@Override
	public void onDateChanged(Calendar calendar) {
		// Changes page first, because onPageSelected shifts currentDate by one unit before the day
		// is set.
		if (calendar.get(getCalendarField()) != getCurrentDate().get(
				getCalendarField())) {
			if (calendar.before(getCurrentDate())) {
				goToPreviousPage();
			} else {
				goToNextPage();
			}
		}
		getCurrentDate().set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// Pages are only updated once all three exist. The neighbours get copies, so currentDate
		// is not shifted.
		if (pages[0] != null && pages[1] != null && pages[2] != null) {
			pages[0].setDate(subtractUnit(
					AppUtils.copyCalendar(getCurrentDate()),
					getCalendarField()));
			pages[1].setDate(getCurrentDate());
			pages[2].setDate(addUnit(AppUtils.copyCalendar(getCurrentDate()),
					getCalendarField()));
		}
	}

	@Override
	public void onEventClick(SchoolEvent event) {
		listener.onEventClicked(getScreenId(), event);
	}

	/**
	 * Jumps to the current date.
	 */
	public void goToToday() {
		Calendar tempDate = Calendar.getInstance();
		// For non-day views, today within the shown period just selects the date. Otherwise the
		// pager is rebuilt.
		if (getCalendarField() != Calendar.DAY_OF_YEAR && 
				tempDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && 
				tempDate.get(getCalendarField()) == currentDate.get(getCalendarField())) {
			onDateChanged(tempDate);
		} else {
			currentDate = tempDate;
			DayPage.resetScroll();
			loadData();
		}
	}

	/**
	 * Goes to the previous page of the occurrence of the calendar unit. If this
	 * object shows months, it will go to the previous month.
	 */
	public void goToPreviousPage() {
		// Shifts the date and currentPage first. The pager's later onPageSelected then sees the
		// same position and leaves the date alone.
		onPageSelected(currentPage - 1);
		pager.setCurrentItem(currentPage, true);
	}

	/**
	 * Goes to the next page of the occurrence of the calendar unit. This method
	 * is used to navigate. If this object shows months, it will go to the next
	 * month.
	 */
	public void goToNextPage() {
		onPageSelected(currentPage + 1);
		pager.setCurrentItem(currentPage, true);
	}

	@Override
	protected void initViews(View rootView) {
		pager = (ViewPager) rootView.findViewById(R.id.VpCalendar);
		pager.setOnPageChangeListener(this);
		if (AppUtils.isProgressShowing() || ModelRepository.needsReload())
			loadData();
	}

	/**
	 * Repopulates the pager with new calendar pages after the configuration
	 * has changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		loadData();
	}

	@Override
	public void loadData() {
		// The constructor attaches itself to the pager and recentres it.
		new CalendarPagerAdapter(this, getChildFragmentManager());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Moves by exactly one unit whatever the distance between positions.
		if (position < currentPage) {
			subtractUnit(getCurrentDate(), getCalendarField());
		} else if (position > currentPage) {
			addUnit(getCurrentDate(), getCalendarField());
		}
		currentPage = position;
		listener.onTitleSelected(getScreenId(), getTitle());
	}

	abstract protected int getCalendarField();

	final Calendar subtractUnit(Calendar calendar, int field) {
		return shiftDate(calendar, field, -1);
	}

	Calendar addUnit(Calendar calendar, int field) {
		return shiftDate(calendar, field, 1);
	}

	/**
	 * Changes and returns the same Calendar. Pass a copy when the original must stay unchanged.
	 */
	private Calendar shiftDate(Calendar calendar, int field, int amount) {
		calendar.add(field, amount);
		return calendar;
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
	}

	protected abstract CalendarPage createPage();

	protected abstract String getTitle();

}
