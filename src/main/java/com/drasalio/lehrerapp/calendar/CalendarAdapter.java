/*
 * Provides the day cells for one calendar page. notifyDataSetChanged is the only place the period
 * changes: it derives the period start from the page's calendar and, when that start has moved,
 * cancels the old load, clears both event arrays and starts a CalendarLoadTask that fills them.
 * getItem maps a cell position to a date, or to null for leading blank cells. getView draws the
 * day number, today's colour, the selection, an event marker and a holiday corner, and onItemClick
 * reports the tapped date.
 */
package com.drasalio.lehrerapp.calendar;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Day grid of the week and month pages: the 7-day strip of a week page (schedule mode) or the
 * month grid with blank cells before the 1st. CalendarLoadTask fills dayEvents off the UI thread,
 * and a tap on a day passes its date to the date listener.
 */
public class CalendarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Six weeks of seven days hold every month together with its blank leading cells.
	 */
	private static final int CELL_COUNT = 42;
	/**
	 * Indexed by Calendar.SUNDAY to Calendar.SATURDAY.
	 */
	private static final String[] weekdayNames = new DateFormatSymbols().getShortWeekdays();

	/**
	 * The page supplies both the mode, through getCalendarField, and the selected date, which
	 * drives the period and the highlight.
	 */
	final CalendarPage page;
	final CalendarListener dateListener;
	final boolean isScheduleMode;
	/**
	 * Start of the shown period at 00:00: the first day of the week, or the 1st of the month.
	 */
	Calendar displayDate;
	/**
	 * Column (1 to 7) of displayDate, so the 1st of the month is at index startWeekday - 1.
	 */
	int startWeekday;
	/**
	 * Events per cell position. The array holds raw List because Java cannot create generic
	 * arrays, hence the unchecked cast in getView.
	 */
	final List[] dayEvents = new List[CELL_COUNT];
	/**
	 * True for the cells that CalendarLoadTask has filled; dayEvents stays null on days without
	 * events.
	 */
	final boolean[] hasEvents = new boolean[CELL_COUNT];
	private CalendarLoadTask loadTask;
	private boolean compact;

	CalendarAdapter(CalendarPage page, CalendarListener dateListener) {
		this.page = page;
		this.dateListener = dateListener;
		// Any field other than WEEK_OF_YEAR gives the month grid.
		isScheduleMode = page.getCalendarField() == Calendar.WEEK_OF_YEAR;
	}

	int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	void advanceDay(Calendar calendar) {
		calendar.add(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Position (1 to 7) of the day in its week, counted from the first day of the week.
	 */
	int getScheduleDay(Calendar calendar) {
		// Example: with Monday first (2), a Wednesday (4) gives (4 - 2 + 7) % 7 + 1 = 3, and a
		// Sunday (1) gives (1 - 2 + 7) % 7 + 1 = 7. The +7 keeps the dividend non-negative.
		return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7 + 1;
	}

	/**
	 * Compact cells leave out the weekday names and the minimum height.
	 */
	void setCompact(boolean compact) {
		this.compact = compact;
	}

	void cancelLoad() {
		if (loadTask != null)
			loadTask.cancel(true);
	}

	/**
	 * Starts loading when the page shows another period than displayDate. CalendarLoadTask calls
	 * this once per filled week, which therefore does not restart it.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Comparing period starts rather than dates means moving within the same week or month
		// keeps the loaded events.
		Calendar start = getPeriodStart(page.getCalendar());
		if (displayDate == null || !AppUtils.isSameDay(start, displayDate)) {
			cancelLoad();
			displayDate = start;
			startWeekday = getScheduleDay(start);
			// Cleared before the new task starts, so cells of the new period do not show the old
			// period's markers.
			Arrays.fill(dayEvents, null);
			Arrays.fill(hasEvents, false);
			loadTask = new CalendarLoadTask(this);
			loadTask.execute();
		}
		// Called in every case, so the grid redraws even within the same period, for example to
		// move the selection highlight.
		super.notifyDataSetChanged();
	}

	private Calendar getPeriodStart(Calendar date) {
		Calendar start = AppUtils.copyCalendar(date);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		if (isScheduleMode) {
			// Steps back to the first day of the week: a Wednesday with Monday first has schedule
			// day 3, so it moves back 2 days.
			start.add(Calendar.DAY_OF_MONTH, 1 - getScheduleDay(start));
		} else {
			// Only the day of the month is set; Calendar recomputes the weekday when
			// getScheduleDay reads it.
			start.set(Calendar.DAY_OF_MONTH, 1);
		}
		return start;
	}

	@Override
	public int getCount() {
		// Empty until the first notifyDataSetChanged has set the period.
		if (displayDate == null)
			return 0;
		// Example: a 31-day month whose 1st is schedule day 4 needs 3 blanks plus 31 days, so 34
		// cells. The largest case, 6 blanks plus 31 days = 37, stays within CELL_COUNT.
		return isScheduleMode ? 7
				: startWeekday - 1 + displayDate.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The date of the cell, or null for a blank cell before the 1st.
	 */
	@Override
	public Calendar getItem(int position) {
		// With startWeekday 4, position 0 gives offset -3, a blank cell, and position 3 gives
		// offset 0, the 1st.
		int offset = isScheduleMode ? position : position - (startWeekday - 1);
		if (offset < 0)
			return null;
		// Works on a copy, so adding days does not move displayDate.
		Calendar date = AppUtils.copyCalendar(displayDate);
		date.add(Calendar.DAY_OF_MONTH, offset);
		return date;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the month grid has blank cells; isEnabled decides for each cell.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) != null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_calendar_day, parent, false);
		}
		Resources resources = parent.getResources();
		Calendar date = getItem(position);

		// The weekday names head the week strip and the first row of the month grid.
		TextView weekdayView = (TextView) view.findViewById(R.id.TvCellWeekday);
		// Example: with Monday first (2), position 0 gives (2 - 1 + 0) % 7 + 1 = 2, Monday, and
		// position 6 gives 1, Sunday. The result always stays within 1 to 7, the filled slots of
		// getShortWeekdays.
		weekdayView.setText(weekdayNames[(displayDate.getFirstDayOfWeek() - 1 + position) % 7 + 1]);
		// Only the first seven positions show a name, which in the month grid is its first row.
		weekdayView.setVisibility(position < 7 && !compact ? View.VISIBLE : View.GONE);

		TextView dayView = (TextView) view.findViewById(R.id.TvCellDay);
		dayView.setText(date == null ? "" : String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		// Today is judged against the device's current date and time.
		dayView.setTextColor(resources.getColor(AppUtils.isSameDay(date, Calendar.getInstance())
				? R.color.calendar_cell_today : R.color.calendar_cell_text));

		// Holidays and vacations show as a corner, every other event as the day's marker.
		boolean marked = false;
		int cornerRes = 0;
		// Both arrays must be set for the cell: a cell that is still loading, or has no events, is
		// drawn plain.
		if (date != null && hasEvents[position] && dayEvents[position] != null) {
			for (SchoolEvent event : (List<SchoolEvent>) dayEvents[position]) {
				// A type with a positive icon becomes the corner. When a day has several such
				// events, the last one in the list wins.
				if (event.getType().getIcon() > 0) {
					cornerRes = event.getType().getIcon();
				} else {
					marked = true;
				}
			}
		}
		view.findViewById(R.id.VCellMarker).setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
		ImageView cornerView = (ImageView) view.findViewById(R.id.IvCellCorner);
		if (cornerRes > 0) {
			cornerView.setImageResource(cornerRes);
			cornerView.setVisibility(View.VISIBLE);
		} else {
			cornerView.setVisibility(View.GONE);
		}

		// Highlights the page's selected date, which may or may not fall in this period.
		view.setBackgroundColor(AppUtils.isSameDay(date, page.getCalendar())
				? resources.getColor(R.color.calendar_cell_selected) : Color.TRANSPARENT);
		view.setMinimumHeight(compact ? 0
				: resources.getDimensionPixelSize(R.dimen.calendar_cell_height));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Calendar date = getItem(position);
		// Blank cells give null and report nothing.
		if (date != null)
			dateListener.onDateChanged(date);
	}
}
