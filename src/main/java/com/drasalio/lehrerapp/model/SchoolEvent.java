/*
 * Holds a calendar entry, holiday or event, with start and end Calendars, a repeat rule, a type, a
 * color and a reminder, read from JSON and written back as JSON. The setters normalize state:
 * seconds are zeroed, multi-day entries are forced to NEVER, and a type may overwrite the color.
 * Start and end must therefore be set before repeat and type.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolEvent extends Entity implements Cloneable {

    public static final Integer[] REMINDER_MINUTES = new Integer[]{0, 5, 10, 15, 30, 45, 60, 75, 90};
    private String description;
    private Calendar start;
    private Calendar end;
    private RepeatType repeat;
    private EventType type;
    private int color;
    private int reminderMinutes;

    /**
     * Delegates to copy instead of Object.clone, so the new instance goes through the constructor
     * and setters again.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public static SchoolEvent fromHolidayJson(JSONObject json) throws JSONException {
        SchoolEvent holiday = new SchoolEvent(JsonKey.ID.readString(json), JsonKey.NAME.readString(json), "", JsonKey.START.readDate(json), JsonKey.END.readDate(json), RepeatType.NEVER, EventType.HOLIDAYS, 0);
        holiday.setReminderMinutes(0);
        // Days are counted by integer division. Start 00:00 on the 1st to end 23:59:59.999 on the
        // 4th gives 3 and makes the entry HOLIDAY; ending on the 5th gives 4 and keeps HOLIDAYS.
        if (holiday.isSameDay() || (holiday.getEnd().getTimeInMillis() - holiday.getStart().getTimeInMillis()) / (1000 * 60 * 60 * 24) <= 3) {
            holiday.setType(EventType.HOLIDAY);
        }
        return holiday;
    }

    public static SchoolEvent fromEventJson(JSONObject json) throws JSONException {
        // Repeat and type arrive as nested objects with 1-based IDs, so ID 1 selects values()[0];
        // an ID outside the enum's range throws ArrayIndexOutOfBoundsException.
        SchoolEvent event = new SchoolEvent(
                JsonKey.ID.readString(json),
                JsonKey.NAME.readString(json),
                JsonKey.DESCRIPTION.readString(json),
                JsonKey.START.readDateTime(json, JsonKey.START_TIME),
                JsonKey.END.readDateTime(json, JsonKey.END_TIME),
                RepeatType.values()[JsonKey.ID.readInt(JsonKey.EVENT_REPEAT.readObject(json)) - 1],
                EventType.values()[JsonKey.ID.readInt(JsonKey.EVENT_TYPE.readObject(json)) - 1],
                0
        );
        // A negative value makes setReminderMinutes schedule an alarm and store its minutes.
        // Holidays pass 0 and get no alarm.
        event.setReminderMinutes(-1);
        return event;
    }

    /**
     * Leaves start, end, repeat and type unset, so they must be assigned before the entry is
     * formatted, matched or serialized.
     */
    public SchoolEvent() {
        super(null, null);
    }

    public SchoolEvent(String id, String tag, String description, Calendar start, Calendar end, RepeatType repeat, EventType type, int color) {
        super(id, null);
        // update stores start and end before setRepeat reads them, and setType may already set a
        // color taken from the type.
        update(tag, description, start, end, repeat, type);
        // A color of 0 is ignored, so any value setType stored is kept.
        setColor(color);
        // An end at 00:00 marks a date-only entry. For example, 10:30 on the 2nd to 00:00 on the
        // 3rd becomes 00:00 on the 2nd to 23:59:59.999 on the 3rd.
        if (end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0) {
            expandToWholeDay();
        }
    }

    public SchoolEvent copy() {
        // The color is passed in so that a custom color overrides the type color that setType
        // writes first.
        SchoolEvent schoolEvent = new SchoolEvent(
                getId(),
                getTag(),
                getDescription(),
                AppUtils.copyCalendar(getStart()),
                AppUtils.copyCalendar(getEnd()),
                getRepeat(),
                getType(),
                getColor()
        );
        // A non-negative stored value is set directly, so copying schedules no new alarm.
        schoolEvent.setReminderMinutes(getReminderMinutes());
        return schoolEvent;
    }

    /**
     * Returns false, so setType refuses LESSON; a subclass may override this method.
     */
    public boolean isLessonAllowed() {
        return false;
    }

    /**
     * Whole-day entries get the whole-day label, plus only the date when they last one day. Other
     * ranges get from and to parts, show just the end time when both ends fall on one day, and add
     * the clock label when the entry is timed.
     */
    public String formatTimeRange() {
        String result = "";
        boolean sameDay = isSameDay();
        boolean wholeDay = isWholeDay();
        if (wholeDay) {
            result += AppUtils.getResources().getString(R.string.label_event_whole_day) + " ";
            if (sameDay) {
                result += AppUtils.formatDateTime(getStart(), false);
            }
        }
        if (!wholeDay || !sameDay) {
            result += AppUtils.getResources().getString(R.string.label_event_timeframe_from) + " " +
                    AppUtils.formatDateTime(getStart(), !wholeDay) + " ";
            result += AppUtils.getResources().getString(R.string.label_event_timeframe_to) + " ";
            if (sameDay) {
                result += AppUtils.formatTime(getEnd());
            } else {
                result += AppUtils.formatDateTime(getEnd(), !wholeDay);
            }
            if (!wholeDay) {
                result += " " + AppUtils.getResources().getString(R.string.label_event_clock);
            }
        }
        return result;
    }

    public boolean isSameDay() {
        return AppUtils.isSameDay(getStart(), getEnd());
    }

    /**
     * Only hours and minutes count: 00:00 to 23:59 qualifies, and an unset start or end gives
     * false.
     */
    public boolean isWholeDay() {
        return getStart() != null && getEnd() != null &&
                getStart().get(Calendar.HOUR_OF_DAY) == 0 && getStart().get(Calendar.MINUTE) == 0 &&
                getEnd().get(Calendar.HOUR_OF_DAY) == 23 && getEnd().get(Calendar.MINUTE) == 59;
    }

    /**
     * Changes the stored Calendars in place, so any caller still holding them sees the new times.
     */
    public void expandToWholeDay() {
        getStart().set(Calendar.HOUR_OF_DAY, 0);
        getStart().set(Calendar.MINUTE, 0);
        getStart().set(Calendar.SECOND, 0);
        getStart().set(Calendar.MILLISECOND, 0);
        getEnd().set(Calendar.HOUR_OF_DAY, 23);
        getEnd().set(Calendar.MINUTE, 59);
        getEnd().set(Calendar.SECOND, 59);
        getEnd().set(Calendar.MILLISECOND, 999);
    }

    /**
     * True in four cases: a whole-day single-day entry on that day; a moment after the start, off
     * the start day, with the end at 23:59; a moment before the end, off the end day, with the
     * start at 00:00; or a moment strictly between both days. A 10:00 to 11:00 entry fails every
     * case on its own day.
     */
    public boolean occursOn(Calendar calendar) {
        boolean startsToday, endsToday, startsBeforeToday, endsAfterToday;
        startsToday = AppUtils.isSameDay(getStart(), calendar);
        endsToday = AppUtils.isSameDay(getEnd(), calendar);
        startsBeforeToday = (!startsToday && calendar.after(getStart()));
        endsAfterToday = (!endsToday && calendar.before(getEnd()));
        return (isWholeDay() && startsToday && endsToday)
                || (startsBeforeToday && getEnd().get(Calendar.HOUR_OF_DAY) == 23 && getEnd().get(Calendar.MINUTE) == 59)
                || (endsAfterToday && getStart().get(Calendar.HOUR_OF_DAY) == 0 && getStart().get(Calendar.MINUTE) == 0)
                || (startsBeforeToday && endsAfterToday);
    }

    public boolean repeatsOn(Calendar calendar) {
        if (AppUtils.isSameDay(calendar, getStart()) || AppUtils.isSameDay(calendar, getEnd())) {
            return true;
        }
        if (!calendar.after(getStart())) {
            return false;
        }
        // Without repetition, every day before the end matches, which covers the inner days of a
        // multi-day span.
        if (getRepeat() == RepeatType.NEVER && calendar.before(getEnd())) {
            return true;
        }
        // Only single-day events can repeat
        if (!isSameDay()) {
            return false;
        }
        switch (getRepeat()) {
            case DAILY:
                return true;
            case WEEKLY:
                return calendar.get(Calendar.DAY_OF_WEEK) == getStart().get(Calendar.DAY_OF_WEEK);
            case ANNUALLY:
                // Month and day are compared, so a leap day before it does not move the date.
                return calendar.get(Calendar.MONTH) == getStart().get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == getStart().get(Calendar.DAY_OF_MONTH);
            default:
                return false;
        }
    }

    /**
     * Start and end go first because setRepeat checks isSameDay; the Calendars are stored as
     * given, not copied.
     */
    public void update(String tag, String description, Calendar start, Calendar end, RepeatType repeat, EventType type) {
        setTag(tag);
        setDescription(description);
        setStart(start);
        setEnd(end);
        setRepeat(repeat);
        setType(type);
    }

    public int getIconResource() {
        // A blank description gives 0, meaning no icon.
        return getDescription().trim().isEmpty() ? 0 : R.drawable.pin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        this.start = start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        this.end = end;
    }

    public RepeatType getRepeat() {
        return repeat;
    }

    /**
     * Reads start and end through isSameDay, so both must be set before this call.
     */
    public void setRepeat(RepeatType repeat) {
        if (isSameDay()) {
            this.repeat = repeat;
        } else {
            this.repeat = RepeatType.NEVER;
        }
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        if (type == EventType.LESSON && !isLessonAllowed()) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        // A positive type color is a color resource ID, and it replaces the current color.
        if (type.getColor() > 0) {
            setColor(AppUtils.getResources().getColor(type.getColor()));
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Zero is ignored, so once a color is set it cannot be cleared back to 0.
        if (color != 0) {
            this.color = color;
        }
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public void setReminderMinutes(int value) {
        // A negative value schedules an alarm and stores the returned minutes instead.
        reminderMinutes = value < 0 ? ReminderScheduler.scheduleAlarm(this) : value;
    }

    public JSONObject toJson() {
        JSONObject json = toTermJson();
        JsonKey.NAME.putValue(json, getTag());
        // Multi-day entries send the placeholder date 0000-00-00 in place of a single date.
        JsonKey.DATE.putValue(json, isSameDay() ? AppUtils.formatIsoDate(getStart()) : "0000-00-00");
        JsonKey.START.putValue(json, AppUtils.formatIsoDateTime(getStart()));
        JsonKey.END.putValue(json, AppUtils.formatIsoDateTime(getEnd()));
        JsonKey.START_TIME.putValue(json, isWholeDay() ? null : AppUtils.formatIsoTime(getStart()));
        JsonKey.END_TIME.putValue(json, !isWholeDay() ? AppUtils.formatIsoTime(getEnd()) : null);
        JsonKey.DESCRIPTION.putValue(json, getDescription());
        // Type and repeat are sent as 1-based ordinals, mirroring the minus one in fromEventJson.
        JsonKey.POST_TYPE.putValue(json, getType().ordinal() + 1);
        JsonKey.POST_REPEAT.putValue(json, getRepeat().ordinal() + 1);
        return json;
    }

    public JSONObject toEventJson() {
        JSONObject json = toJson();
        JsonKey.START.putValue(json, AppUtils.formatIsoDateTime(getStart()));
        JsonKey.END.putValue(json, AppUtils.formatIsoDateTime(getEnd()));
        // Wraps the 1-based IDs in nested ID objects, the shape that fromEventJson reads back.
        JsonKey.EVENT_TYPE.putValue(json, JsonKey.ID.createJson(getType().ordinal() + 1));
        JsonKey.EVENT_REPEAT.putValue(json, JsonKey.ID.createJson(getRepeat().ordinal() + 1));
        return json;
    }

    public String serialize() {
        return serializeNew();
    }

    /**
     * New entries send the full toJson body; serializeExisting sends only toKeyJson, and serialize
     * always uses the new form.
     */
    public String serializeNew() {
        return buildNestedJson(JsonKey.APPOINTMENTS, JsonKey.APPOINTMENT, toJson(), true).toString();
    }

    public String serializeExisting() {
        return buildNestedJson(JsonKey.APPOINTMENTS, JsonKey.APPOINTMENT, toKeyJson(), true).toString();
    }
}
