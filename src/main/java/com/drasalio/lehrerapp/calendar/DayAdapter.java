/*
 * Binds the 48 half-hour rows of a DayPage. Each item is a SparseArray of events keyed by lane,
 * and placeholders keep the lanes aligned. Today's page draws a line at the current time. An event
 * that continues from the row above shows only its coloured bar, and applyMargins trims that bar
 * within its first and last row.
 */
package com.drasalio.lehrerapp.calendar;

import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.Calendar;

class DayAdapter extends ItemListAdapter {

	final DayPage page;

	DayAdapter(DayPage page) {
		super(page.getActivity(), R.layout.item_day_events);
		this.page = page;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(View convertView, int position, Object item) {
		bindSlot(convertView, position, (SparseArray<SchoolEvent>) item);
	}

	@SuppressWarnings("unchecked")
	protected void bindSlot(View convertView, int position,
			SparseArray<SchoolEvent> events) {
		// Stores the first visible row in the shared static, which DayPage.setupList reuses so the
		// next day page opens at the same scroll position.
		DayPage.scrollPosition = page.dayList.getFirstVisiblePosition();
		// Slot 15, for example, is 07:30: 15 / 2 = 7 hours and 15 % 2 * 30 = 30 minutes.
		int hour = position / 2, minute = (position % 2) * 30, now = page.now
				.get(Calendar.MINUTE);
		if (page.isToday) {
			View nowLine = convertView.findViewById(R.id.VNow);
			// For a :30 slot this wraps to 0, which the check below accepts as the end of the
			// hour.
			int endMinute = ((position + 1) % 2) * 30;
			if (hour == page.now.get(Calendar.HOUR_OF_DAY)
					&& minute <= now && (endMinute > now || endMinute == 0)) {
				nowLine.setVisibility(View.VISIBLE);
				// At 07:45 the line sits 15 / 30, half a slot height, below the top of the 07:30
				// row.
				double offset = (now % 30 * 1.0 / 30.0) * DayPage.slotHeight;
				((FrameLayout.LayoutParams) nowLine.getLayoutParams()).topMargin = (int) offset;
			} else {
				nowLine.setVisibility(View.GONE);
			}
		}
		String time = "";
		// Only full-hour rows get a label, so the minute here is always 0 and prints as 00, for
		// example 09:00.
		if (minute == 0) {
			if (hour < 10)
				time += "0";
			time += String.valueOf(hour) + ":";
			if (minute < 10)
				time += "0";
			time += String.valueOf(minute);
		}
		TextView timeTv = (TextView) convertView.findViewById(R.id.TvTime);
		timeTv.setText(time);
		LinearLayout timedEvents = (LinearLayout) convertView
				.findViewById(R.id.LlTimedEvents);
		// Rows are recycled, so old event views are removed before the row is rebuilt.
		timedEvents.removeAllViews();
		for (int i = 0; i < events.size(); i++) {
			SchoolEvent event = events.valueAt(i);
			// A placeholder adds an empty view so the lane stays occupied and later lanes keep
			// their positions.
			if (event.getType() == EventType.PLACEHOLDER) {
				timedEvents.addView(page.inflater.inflate(
						R.layout.item_null_weighted, timedEvents, false));
			} else {
				RelativeLayout timedItem = (RelativeLayout) page.inflater
						.inflate(R.layout.item_day_event, timedEvents, false);
				View timeEventBar = timedItem
						.findViewById(R.id.VTimeEventBar);
				timeEventBar.setBackgroundColor(event.getColor());
				applyMargins(position, event, timeEventBar);
				TextView timeEventTitle = (TextView) timedItem
						.findViewById(R.id.TvTimeEventTitle);
				ImageView pin = (ImageView) timedItem
						.findViewById(R.id.IvTimeEventPin);

				// If the previous slot holds the same event, this row continues it, so the title
				// and pin are hidden and only the bar shows.
				if (position != 0
						&& ((SparseArray<SchoolEvent>) getItem(position - 1)).indexOfValue(event) >= 0) {
					applyMargins(position, event, timeEventBar);
					timeEventTitle.setText("");
					pin.setVisibility(View.GONE);
				} else {
					timeEventTitle.setText(event.getTag());
					int pinResource = event.getIconResource();
					// A resource ID of zero or less means the event has no icon.
					if (pinResource > 0) {
						pin.setImageResource(pinResource);
						pin.setVisibility(View.VISIBLE);
					} else {
						pin.setVisibility(View.GONE);
					}
				}

				timedItem.setOnClickListener(new EventClickListener(this,
						event));
				timedEvents.addView(timedItem);
			}
		}
	}

	/**
	 * Top and bottom margins are set only in the event's start and end slot on this page's day and
	 * are reset to 0 elsewhere for recycled views. A start at 10:10 is slot 20 with a top margin
	 * of 10/30 slot height. An end at 10:40 is slot 21 with (30 - 10) % 30 = 20/30 as bottom
	 * margin, and an end at 11:00 gets none.
	 */
	private void applyMargins(int position, SchoolEvent event, View v) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (AppUtils.isSameDay(event.getStart(), page.getCalendar())
				&& position == page.startSlot(event)) {
			layoutParams.topMargin = (int) ((event.getStart().get(
					Calendar.MINUTE) * 1.0 % 30)
					/ 30.0 * DayPage.slotHeight);
		} else {
			layoutParams.topMargin = 0;
		}
		if (AppUtils.isSameDay(event.getEnd(), page.getCalendar())
				&& position == page.endSlot(event)) {
			layoutParams.bottomMargin = (int) (((30 - event.getEnd().get(
					Calendar.MINUTE) * 1.0 % 30) % 30) / 30.0 * DayPage.slotHeight);
		} else {
			layoutParams.bottomMargin = 0;
		}
	}
}
