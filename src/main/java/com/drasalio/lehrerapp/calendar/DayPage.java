package com.drasalio.lehrerapp.calendar;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements a page inside the day view that shows the events of one day in
 * half-hour slots.
 *
 */
public class DayPage extends CalendarPage {

	/**
	 * A single shared instance marks lanes that are kept free. Slots are checked by its type, and
	 * placeholders are never tracked as events.
	 */
	private static final SchoolEvent placeholder = new SchoolEvent();

	static {
		placeholder.setType(EventType.PLACEHOLDER);
	}

	private DayAdapter adapter;
	ListView dayList;
	LayoutInflater inflater;
	Calendar now;
	boolean isToday;
	private LinearLayout wholeDayEvents;
	private RelativeLayout wholeDayContainer;
	/**
	 * Shared by all day pages. scrollPosition keeps the list position when moving between days,
	 * and -1 means no position is stored yet.
	 */
	static int scrollPosition, slotHeight;

	static {
		slotHeight = -1;
		scrollPosition = -1;
	}

	/**
	 * Makes the next setupList scroll to the current hour again.
	 */
	public static void resetScroll() {
		scrollPosition = -1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_calendar_page_day;
	}

	@Override
	protected int getCalendarField() {
		return Calendar.DAY_OF_YEAR;
	}

	@Override
	protected void initViews(View rootView) {
		// Read once. This is the pixel height of one half-hour row, used for the margin and
		// now-line offsets.
		if (slotHeight < 0) {
			slotHeight = rootView.getResources().getDimensionPixelSize(
					R.dimen.day_time_height);
		}
		now = Calendar.getInstance();
		isToday = AppUtils.isSameDay(getCalendar(), now);
		inflater = LayoutInflater.from(getActivity());
		wholeDayEvents = (LinearLayout) rootView
				.findViewById(R.id.LlWholeDayEvents);
		wholeDayContainer = (RelativeLayout) rootView
				.findViewById(R.id.RlEventsWholeDay);
		dayList = (ListView) rootView.findViewById(R.id.LvDay);
		AppUtils.enableSoftwareLayer(dayList);
		dayList.setItemsCanFocus(true);
	}

	@Override
	protected void setupList(View rootView) {
		adapter = new DayAdapter(this);
		dayList.setAdapter(adapter);
		List<SparseArray<SchoolEvent>> items = new ArrayList<SparseArray<SchoolEvent>>();
		adapter.setItems(items);
		// 48 half-hour slots cover the whole day. A slot index is hour * 2 + minute / 30.
		for (int i = 0; i < 48; i++) {
			items.add(new SparseArray<SchoolEvent>());
		}
		// Starts three rows above the current hour. At 14:xx this gives 28 - 3 = 25, the 12:30
		// row. At 0:xx and 1:xx it gives 0.
		if (scrollPosition < 0) {
			scrollPosition = now.get(Calendar.HOUR_OF_DAY) * 2;
			if (scrollPosition > 2) {
				scrollPosition -= 3;
			} else {
				scrollPosition = 0;
			}
		}
		dayList.setSelection(scrollPosition);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshEvents() {
		if (adapter != null) {
			// Empties the slot arrays in place, because the adapter holds this same list.
			for (SparseArray<SchoolEvent> sparseArray : (List<SparseArray<SchoolEvent>>) adapter.getItems()) {
				sparseArray.clear();
			}
			wholeDayEvents.removeAllViews();
			if (!getGridAdapter().isEmpty()) {
				// Item 0 of the grid adapter is read as this page's event list.
				for (SchoolEvent event : (List<SchoolEvent>) getGridAdapter().getItem(0)) {
					// Events for which occursOn is true go to the whole-day strip. All others are
					// laid out in slots.
					if (event.occursOn(getCalendar())) {
						getGridAdapter().addWholeDayEvent(wholeDayEvents,
								event);
					} else {
						placeEvent(adapter.getItems(), event);
					}
				}
				// Pads lanes forward and then backward, so overlapping events keep one lane both
				// before and after they meet.
				fillPlaceholders(adapter.getItems(), false);
				fillPlaceholders(adapter.getItems(), true);
			}
			// Hides the whole-day area when it holds no views.
			wholeDayContainer.setVisibility(wholeDayEvents.getChildCount() > 0 ? View.VISIBLE
					: View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inserts a new event in the day list. A variable called bucket is used to
	 * keep track of the number of events that are displayed at the same time.
	 * It first uses the first bucket and checks whether there are events in the
	 * already occupied slots. Then, it looks on the runner up bucket until it
	 * finds availability for all the required time slots.
	 * 
	 * @param items
	 *            the list that contains the events
	 * @param event
	 *            the event to be inserted
	 */
	private void placeEvent(List<SparseArray<SchoolEvent>> items,
			SchoolEvent event) {
		// If the end slot precedes the start slot, for example 10:00 to 10:00 giving 20 and 19,
		// the event lands in no slot.
		int startIndex = startSlot(event), endIndex = endSlot(event);
		boolean isPossible = false;
		int bucket = -1;
		// Tries lanes from 0 upward. The loop ends because a lane above every used key is empty.
		while (!isPossible) {
			bucket++;
			int i;
			for (i = startIndex; i <= endIndex; i++) {
				SchoolEvent existing = items.get(i).get(bucket);
				if (existing == null || existing.getType() == EventType.PLACEHOLDER) {
					// Slots checked in lanes that are later rejected keep a placeholder.
					if (i != endIndex)
						items.get(i).put(bucket, placeholder);
				} else {
					break;
				}
			}
			if (i > endIndex) {
				isPossible = true;
			}
		}

		// occupy the found bucket with the event
		for (int i = startIndex; i <= endIndex; i++) {
			items.get(i).put(bucket, event);
		}
	}

	/**
	 * Example: a start of 9:45 gives 18 + 1 = 19. An event that started on an earlier day starts
	 * at slot 0.
	 */
	int startSlot(SchoolEvent event) {
		if (AppUtils.isSameDay(event.getStart(), getCalendar())
				|| event.isSameDay()) {
			return event.getStart().get(Calendar.HOUR_OF_DAY) * 2
					+ event.getStart().get(Calendar.MINUTE) / 30;
		} else {
			return 0;
		}
	}

	/**
	 * An end on an exact half hour belongs to the slot before it. 10:30 gives 21 - 1 = 20, and
	 * 10:45 gives 21. An end on a later day runs to slot 47.
	 */
	int endSlot(SchoolEvent event) {
		if (AppUtils.isSameDay(event.getEnd(), getCalendar())
				|| event.isSameDay()) {
			int result = event.getEnd().get(Calendar.HOUR_OF_DAY) * 2
					+ event.getEnd().get(Calendar.MINUTE) / 30;
			if (event.getEnd().get(Calendar.MINUTE) % 30 == 0)
				result--;
			return result;
		} else {
			return 47;
		}
	}

	/**
	 * Inserts placeholders into the slots so that events spanning several
	 * slots stay in the same lane.
	 * 
	 * The algorithm iterates through the event-per-slot lists in order (can be
	 * reversed). It stores the events seen in earlier slots in a list and
	 * keeps them only while they are still present in the current slot. While
	 * any of them are tracked, every vacant lane up to the highest lane used
	 * so far is filled with a placeholder.
	 * 
	 */
	private void fillPlaceholders(List<SparseArray<SchoolEvent>> items,
			boolean reverse) {
		List<SchoolEvent> trackedEvents = new ArrayList<SchoolEvent>();
		int maxLane = -1, lane;
		ListIterator<SparseArray<SchoolEvent>> iterator;
		if (reverse) {
			// previous() first returns the last slot, 47.
			iterator = items.listIterator(items.size());
		} else {
			iterator = items.listIterator();
		}

		while (reverse ? iterator.hasPrevious() : iterator.hasNext()) {
			SparseArray<SchoolEvent> slot;
			if (reverse) {
				slot = iterator.previous();
			} else {
				slot = iterator.next();
			}

			// stop tracking events that are not present in this slot
			ListIterator<SchoolEvent> eventIterator = trackedEvents
					.listIterator();
			while (eventIterator.hasNext()) {
				// SparseArray.indexOfValue compares by identity, so the same event object has to
				// be present in this slot.
				int pos = slot.indexOfValue(eventIterator.next());
				if (pos < 0) {
					eventIterator.remove();
				}
			}

			if (slot.size() == 0) {
				// An empty slot ends every overlap group.
				maxLane = -1;
			} else {
				int lastLaneIndex = slot.keyAt(slot.size() - 1);
				if (!trackedEvents.isEmpty()) {
					for (lane = 0; lane <= maxLane; lane++) {
						if (slot.get(lane) == null) {
							slot.put(lane, placeholder);
						}
					}
					// While tracked events continue, maxLane only grows.
					if (maxLane <= lastLaneIndex)
						maxLane = lastLaneIndex;
				} else {
					maxLane = lastLaneIndex;
				}
			}
			// Placeholders just added are skipped. Only real events are tracked into the next
			// slot.
			for (lane = 0; lane < slot.size(); lane++) {
				SchoolEvent event = slot.valueAt(lane);
				if (event.getType() != EventType.PLACEHOLDER) {
					trackedEvents.add(event);
				}
			}
		}
	}
}
