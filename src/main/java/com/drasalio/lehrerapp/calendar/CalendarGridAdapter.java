/*
 * Fills a list of day rows, each showing a date header and that day's events split into a
 * whole-day strip and timed rows. Day Calendars live in the days list and their event lists in the
 * base adapter's items, both filled by LoadEventsTask through loadDays, and bindView pairs them by
 * index. Taps on event rows go through EventClickListener2 or WholeDayClickListener to the shared
 * listener. Items enter only through addLoadedEvents, since addItem is routed to setEvents, which
 * throws.
 */
package com.drasalio.lehrerapp.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.EventType;
import com.drasalio.lehrerapp.model.RepeatType;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter for calendar grid view, supports loading event on background thread
 */
public class CalendarGridAdapter extends ItemListAdapter {

    /**
     * The weekday name comes from this pattern in the default locale, while dates use the locale's
     * default date style and times its short time style.
     */
    private final static DateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    private final static DateFormat dateFormat = DateFormat.getDateInstance();
    private final static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Holds the Calendar for each loaded day, parallel by index to the base adapter's items;
     * LoadEventsTask fills and clears it.
     */
    List days = new ArrayList();
    /**
     * Read directly by EventClickListener2 and WholeDayClickListener when a row is tapped.
     */
    EventSelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Local day number of the moment the adapter was built; dates are labelled yesterday, today or
     * tomorrow against this value, not against the clock at bind time.
     */
    private int todayOrdinal;
    private String whenPrefix;
    private String clockSuffix;

    @Override
    protected void bindView(View view, int index, Object item) {
        // Each item is the event list for the day at the same index in days.
        bindDayView(view, index, (List) item);
    }

    @Override
    public void addItem(Object item) {
        // Any external add fails in setEvents.
        setEvents((List)item);
    }

    public CalendarGridAdapter(Context context, EventSelectionListener listener) {
        super(context, R.layout.item_events);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        final Calendar today = Calendar.getInstance();
        todayOrdinal = dayNumber(today);
        whenPrefix = context.getString(R.string.label_events_when) + " ";
        clockSuffix = " " + context.getString(R.string.label_event_clock);
    }

    /**
     * Number of the local calendar day since the epoch
     */
    private static int dayNumber(Calendar calendar) {
        // Shifting UTC millis by the zone and DST offsets puts local midnight on a whole multiple
        // of a day. Example: at UTC+1 with no DST, local midnight is 23:00 UTC of the previous
        // day, and adding 3,600,000 ms moves it onto the day boundary, so every moment of that
        // local day divides to the same number.
        final long localMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        // 86,400,000 ms per day; integer division drops the time of day.
        return (int) (localMillis / (24L * 60 * 60 * 1000));
    }

    public void loadDays(Calendar start, int scope) {
        final LoadEventsTask task = new LoadEventsTask(this, start, scope);
        // a single day is loaded synchronously
        if (scope == Calendar.DAY_OF_YEAR) {
            // Runs on the calling thread, so the row data is in place when this returns;
            // onPreExecute is not called on this path.
            task.loadEvents();
        } else {
            // Week and month ranges load off the UI thread and arrive day by day through
            // onProgressUpdate.
            task.execute();
        }
    }

    protected void bindDayView(View dayView, int day, List events) {
        // Positions with no day Calendar yet are left unbound.
        if (day < days.size()) {
            // The holder caches the child views on the row's tag, so recycled rows skip the
            // lookups.
            EventViewHolder holder = (EventViewHolder) dayView.getTag();
            if (null == holder) {
                holder = new EventViewHolder(this);
                holder.weekdayView = (TextView) dayView.findViewById(R.id.TvEventsWeekDay);
                holder.dateView = (TextView) dayView.findViewById(R.id.TvEventsDate);
                holder.wholeDayEvents = (LinearLayout) dayView.findViewById(R.id.LlWholeDayEvents);
                holder.timedEvents = (LinearLayout) dayView.findViewById(R.id.LlTimedEvents);
                holder.wholeDayContainer = dayView.findViewById(R.id.RlEventsWholeDay);
                dayView.setTag(holder);
            }
            final Calendar date = (Calendar) days.get(day);
            // Example: with today at ordinal 19000, a date at ordinal 19001 gives 1 and the
            // tomorrow label, while 19005 falls to the default case.
            final int dayDiff = dayNumber(date) - todayOrdinal;
            final int dayText;
            switch (dayDiff) {
                case -1:
                    dayText = R.string.label_events_yesterday;
                    break;
                case 0:
                    dayText = R.string.label_events_today;
                    break;
                case 1:
                    dayText = R.string.label_events_tomorrow;
                    break;
                default:
                    // 0 means no relative label, so the weekday name is shown instead.
                    dayText = 0;
            }
            final String weekday = weekdayFormat.format(date.getTime());
            final String formatDate = whenPrefix + dateFormat.format(date.getTime());
            // With a relative label, the weekday name moves into the date line, ahead of the
            // prefix and the date.
            if (dayText > 0) {
                holder.weekdayView.setText(dayText);
                holder.dateView.setText(weekday + ", " + formatDate);
            } else {
                holder.weekdayView.setText(weekday);
                holder.dateView.setText(formatDate);
            }
            // Recycled rows still hold the previous day's event views, so both containers are
            // emptied first.
            holder.wholeDayEvents.removeAllViews();
            holder.timedEvents.removeAllViews();
            // Taken once per bind to decide which timed events are in progress.
            final Calendar now = Calendar.getInstance();
            for (final SchoolEvent event : (List<SchoolEvent>) events) {
                // Events for which occursOn is true for this date get a whole-day entry and no
                // timed row.
                if (event.occursOn(date)) {
                    addWholeDayEvent(holder.wholeDayEvents, event);
                    continue;
                }
                RelativeLayout view = (RelativeLayout) inflater.inflate(
                        R.layout.item_event, holder.timedEvents, false);
                final View marker = view.findViewById(R.id.VEventMarker);
                // An event running now (start before now and now before end, both ends exclusive)
                // colours the now marker and hides the normal marker.
                if (event.getStart().before(now) && now.before(event.getEnd())) {
                    view.findViewById(R.id.VEventMarkerNow)
                            .setBackgroundColor(event.getColor());
                    marker.setVisibility(View.INVISIBLE);
                } else {
                    // mutate() gives this marker its own state; views of one drawable share it.
                    ((GradientDrawable)view.findViewById(R.id.VEventMarker).getBackground().mutate())
                            .setColor(event.getColor());
                    marker.setVisibility(View.VISIBLE);
                }
                final ImageView pin = (ImageView) view.findViewById(R.id.IvEventPin);
                final int iconRes = event.getIconResource();
                // A resource id of 0 or less means no icon, and the pin is removed from the
                // layout.
                if (iconRes > 0) {
                    pin.setImageResource(iconRes);
                    pin.setVisibility(View.VISIBLE);
                } else {
                    pin.setVisibility(View.GONE);
                }
                ((TextView) view.findViewById(R.id.TvName)).setText(event.getTag());
                String timeText = "";
                // The start date is added only when the start falls on an earlier day and the
                // event never repeats. Example: a one-off event from Monday 22:00 to Tuesday 02:00
                // reads, on Tuesday's row, Monday's date, 22:00 - 02:00 and the clock suffix; on
                // Monday's row it reads 22:00 - Tuesday's date 02:00.
                if (!AppUtils.isSameDay(date, event.getStart()) && date.after(event.getStart()) &&
                        event.getRepeat() == RepeatType.NEVER) {
                    timeText = dateFormat.format(event.getStart().getTime()) + " ";
                }
                timeText += timeFormat.format(event.getStart().getTime()) + " - ";
                // The end date is added when the end falls on a later day than the row's date.
                if (!AppUtils.isSameDay(date, event.getEnd()) && date.before(event.getEnd())) {
                    timeText += dateFormat.format(event.getEnd().getTime()) + " ";
                }
                timeText += timeFormat.format(event.getEnd().getTime()) + clockSuffix;
                ((TextView) view.findViewById(R.id.TvEventTime)).setText(timeText);
                view.setOnClickListener(new EventClickListener2(this, event));
                holder.timedEvents.addView(view);
            }
            // The whole-day area and the first timed row's divider show only when whole-day
            // events exist.
            final int visible = holder.wholeDayEvents.getChildCount() > 0 ? View.VISIBLE : View.GONE;
            holder.wholeDayContainer.setVisibility(visible);
            if (holder.timedEvents.getChildCount() > 0) {
                holder.timedEvents.getChildAt(0).findViewById(R.id.VEventDivider).setVisibility(visible);
            }
        }
    }

    /**
     * Whole-day entries show the tag in the event colour; both holiday types are disabled and get
     * no click listener.
     */
    public void addWholeDayEvent(LinearLayout eventsHolder, SchoolEvent event) {
        final TextView view = (TextView) inflater.inflate(
                R.layout.item_event_whole_day, eventsHolder, false);
        view.setTextColor(event.getColor());
        view.setText(event.getTag());
        boolean clickable =
                event.getType() != EventType.HOLIDAY && event.getType() != EventType.HOLIDAYS;
        view.setClickable(clickable);
        view.setFocusable(clickable);
        view.setEnabled(clickable);
        if (clickable) {
            view.setOnClickListener(new WholeDayClickListener(this, event));
        }
        eventsHolder.addView(view);
    }

    /**
     * Always throws; this is where addItem lands, so events must come in through addLoadedEvents.
     */
    public void setEvents(List events) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds loaded events through the base adapter, bypassing the unsupported override
     */
    void addLoadedEvents(Object events) {
        super.addItem(events);
    }
}
