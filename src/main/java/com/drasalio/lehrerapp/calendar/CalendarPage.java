package com.drasalio.lehrerapp.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

/**
 * Implements the single page of the calendar ViewPager. It can be used by the
 * calendar screens to individually initialize each page in the pager and
 * display each row.
 * 
 */
public abstract class CalendarPage extends Fragment implements
		CalendarListener {

	private CalendarGridAdapter gridAdapter;
	private EventSelectionListener eventListener;
	private CalendarListener dateListener;

	/**
	 * The calendar object that represents this page.
	 */
	private Calendar calendar;
	private ListView eventList;
	private GridView grid;

	/**
	 * The layout does not have to contain a grid, list or both.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is created.
		if (container == null)
			return null;
		setCalendar(Calendar.getInstance());
		// The "time" argument comes from CalendarPagerAdapter. Without arguments this line throws.
		getCalendar().setTimeInMillis(getArguments().getLong("time"));
		View rootView = inflater
				.inflate(getLayoutId(), container, false);
		grid = (GridView) rootView.findViewById(R.id.GvCalendar);
		eventList = (ListView) rootView.findViewById(R.id.LvEvents);
		// eventListener is captured here, so setListeners must run before the view is created.
		gridAdapter = new CalendarGridAdapter(getActivity(), eventListener);
		// Order matters. Views first, then the period, then setupList builds the list, and
		// refreshEvents last fills it.
		initViews(rootView);
		gridAdapter.loadDays(getCalendar(), getCalendarField());
		// A layout without LvEvents is allowed.
		if (getEventList() != null)
			getEventList().setAdapter(gridAdapter);
		setupList(rootView);
		refreshEvents();
		return rootView;
	}

	/**
	 * Used to initialize the views in any way that is necessary.
	 * 
	 * @param rootView
	 *            the inflated layout for the calendar page.
	 */
	protected abstract void initViews(View rootView);

	protected final ListView getEventList() {
		return eventList;
	}

	/**
	 * Provides access to the GridView if one is present.
	 * 
	 * @return the GridView that represents the calendar page.
	 */
	protected final GridView getGrid() {
		return grid;
	}

	/**
	 * Used to set up the list after the views have been initialized.
	 * 
	 * @param rootView
	 *            the inflated layout for the calendar page.
	 */
	protected void setupList(View rootView) {
	}

	/**
	 * Provides the ID of the layout to inflate for this page.
	 * 
	 * @return the ID of the layout to inflate.
	 */
	protected abstract int getLayoutId();

	/**
	 * The Calendar field that one page covers, such as
	 * {@link Calendar#DAY_OF_YEAR} or {@link Calendar#MONTH}. It is passed to
	 * the event adapter together with the date of the page.
	 * 
	 * @return the Calendar field of this page.
	 */
	protected abstract int getCalendarField();

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppUtils.clearChildFragmentManager(this);
	}

	/**
	 * Used to set the parent of this page as the object listening for changes
	 * of the date, as well as events being selected.
	 * 
	 * @param dateListener
	 *            the listener for changes of the date.
	 * @param eventListener
	 *            the listener for selected events.
	 */
	public final void setListeners(CalendarListener dateListener,
			EventSelectionListener eventListener) {
		this.dateListener = dateListener;
		this.eventListener = eventListener;
	}

	/**
	 * Returns the Calendar object that represents this page.
	 * 
	 * @return the Calendar object that represents this page.
	 */
	public final Calendar getCalendar() {
		// Null until onCreateView or setCalendar runs.
		return calendar;
	}

	/**
	 * Sets the calendar for this page. This can be used to set a new time for
	 * the page without needing to restart the calendar Fragment.
	 * 
	 * @param calendar
	 */
	public final void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Forwards a change of the selected date to the date listener.
	 * 
	 * @param calendar
	 *            the newly selected date's Calendar.
	 */
	@Override
	public final void onDateChanged(Calendar calendar) {
		// Throws if setListeners has not been called.
		dateListener.onDateChanged(calendar);
	}

	/**
	 * Passes a clicked calendar event on to the event listener.
	 * 
	 * @param event
	 *            the clicked event.
	 */
	protected final void openEvent(SchoolEvent event) {
		eventListener.onEventClick(event);
	}

	/**
	 * The adapter that shows the events of this page.
	 * 
	 * @return
	 */
	protected final CalendarGridAdapter getGridAdapter() {
		return gridAdapter;
	}

	/**
	 * Updates the event list with new events.
	 */
	protected abstract void refreshEvents();

	public void setDate(Calendar date) {
		setCalendar(date);
		// Before onCreateView there is no adapter yet. refreshEvents must cope with that.
		if (this.gridAdapter != null)
			this.gridAdapter.loadDays(getCalendar(), getCalendarField());
		refreshEvents();
	}

}
