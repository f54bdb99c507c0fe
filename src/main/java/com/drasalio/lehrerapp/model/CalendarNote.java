/*
 * Represents a calendar note as an Entity whose tag is the note text, plus a date trimmed to whole
 * minutes. fromJson reads the ID, TEXT and DATE keys. toNoteJson adds TEXT and DATE to the user
 * JSON, and toModifiedJson adds a modification timestamp on top of that. The request methods wrap
 * either the full note or only its key inside a nested calendar-notes object.
 */
package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dated text note in the calendar.
 */

public class CalendarNote extends Entity implements Cloneable {
    
    private Calendar date;

    public static CalendarNote fromJson(JSONObject json) throws JSONException {
        return new CalendarNote(JsonKey.ID.readString(json), JsonKey.TEXT.readString(json),
                JsonKey.DATE.readDate(json));
    }

    public CalendarNote(String id, String note, Calendar date) {
        super(id, note);
        // The date is normalized here as well, so notes built by fromJson also get zero seconds
        // and milliseconds.
        setDate(date);
    }
    
    public CalendarNote copy() {
        return new CalendarNote(getId(), getTag(), AppUtils.copyCalendar(getDate()));
    }
    
    @Override
    public Object clone() {
        return copy();
    }

    /** Date of this note - seconds and milliseconds are cleared */
    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        // This changes the caller's Calendar in place, and a null date throws
        // NullPointerException.
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        this.date=date;
    }
    
    public JSONObject toNoteJson() {
        JSONObject json=toUserJson();
        JsonKey.TEXT.putValue(json, getTag());
        JsonKey.DATE.putValue(json, AppUtils.formatIsoDate(getDate()));
        return json;
    }

    public JSONObject toModifiedJson() {
        JSONObject json=toNoteJson();
        // The timestamp is the app-wide notes modification time from AppUtils, not a value kept by
        // this note.
        JsonKey.MODIFIED.putValue(json, AppUtils.formatTimestamp(
                AppUtils.getCalendarNotesModified()));
        return json;
    }

    public String toRequestString() {
        return toNotesRequest();
    }

    public String toNotesRequest() {
        return buildNestedJson(JsonKey.CALENDAR_NOTES, JsonKey.CALENDAR_NOTE,
                toNoteJson(), false).toString();
    }

    public String toKeysRequest() {
        // Unlike toNotesRequest, this uses toKeyJson instead of toNoteJson.
        return buildNestedJson(JsonKey.CALENDAR_NOTES, JsonKey.CALENDAR_NOTE,
                toKeyJson(), false).toString();
    }
}
