/*
 * Names the JSON keys of the server API and reads or writes values under them, so callers never
 * spell raw key strings. Readers nest: readArrayFromString parses text and takes an array,
 * readObjectAt unwraps one element by its key, and readString, readInt and readDate read single
 * fields. putValue and createJson write under this key, while hasKey checks raw text without
 * parsing it.
 */
package com.drasalio.lehrerapp.rest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasalio.lehrerapp.util.AppUtils;

public enum JsonKey {

    ERROR("error"),
    CODE("code"),
    MESSAGE("message"),
    ID("id"),
    CONTENT_MODIFIED("content_modified"),

    POST_MODIFIED("content_modified_data"),
    MODIFIED("modified"),
    CREATED("created"),

    TOKEN("Token"),
    TOKEN_VALUE("token_string"),
    USER_ID("user_id"),
    TERM_ID("term_id"),
    COURSE_ID("course_id"),
    SUBJECT_ID("subject_id"),
    GRADE_ID("grade_id"),
    LESSON_ID("course_item_id"),
    HOUR_ID("timetable_item_id"),
    PASSWORD("password"),
    USERNAME("username"),

    /**
     * OS and TYPE share the wire name "type"; only the enum constant differs.
     */
    OS("type"),
    ANDROID("android"),

    TERMS("Terms"),
    TERM("Term"),

    HOURS("TimetableItems"),
    HOUR("TimetableItem"),

    SUBJECTS("Subjects"),
    SUBJECT("Subject"),

    GRADES("Grades"),
    GRADE("Grade"),

    APPOINTMENTS("Appointments"),
    APPOINTMENT("Appointment"),

    CALENDAR_NOTES("CalendarNotes"),
    CALENDAR_NOTE("CalendarNote"),

    LESSONS("CourseItems"),
    LESSON("CourseItem"),

    COURSES("Courses"),
    COURSE("Course"),

    STUDENTS("Students"),
    STUDENT("Student"),

    MARKS("StudentMarks"),
    MARK("StudentMark"),

    ABSENCES("StudentAbsences"),
    ABSENCE("StudentAbsence"),

    FILES("TeachingMaterials"),
    FILE("TeachingMaterial"),

    NAME("title"),
    DESCRIPTION("description"),
    ROOM("room"),
    COLOR("color"),
    TYPE("type"),
    DATE("date"),
    START("startdate"),
    END("enddate"),
    START_TIME("starttime"),
    END_TIME("endtime"),
    CANCELED("canceled"),
    POST_REPEAT("appointment_repeating"),
    POST_TYPE("appointment_type"),
    EVENT_REPEAT("AppointmentRepeating"),
    EVENT_TYPE("AppointmentType"),

    MARK_TYPES("MarkCategories"),
    MARK_TYPE("MarkCategorie"),
    CHILDREN("childs"),
    WEIGHTING("weighting"),

    HOLIDAYS("TermVacations"),
    HOLIDAY("TermVacation"),

    LAST_NAME("lastname"),
    FIRST_NAME("firstname"),
    NOTE("note"),
    IMAGE("image"),
    STREET("street"),
    STREET_NUMBER("street_nr"),
    ZIP("plz"),
    CITY("city"),
    PHONE("tel"),
    MOBILE("mobile"),
    EMAIL("email"),
    BIRTHDAY("birthday"),
    GENDER("gender"),

    STUDENT_ID("student_id"),
    MARK_TYPE_ID("mark_category_id"),
    MARK_VALUE("mark"),
    LATENESS("lateness"),
    AUTHORIZED("authorised"),
    TEXT("text"),
    DONE("done"),

    RESULTS("results"),
    RESULT("result"),
    VALUE("value"),

    URL("url"),
    SOURCE("src"),
    FILE_NAME("filename"),
    SIZE("size"),

    NEW_DATA_MODIFIED("term_data_new"),
    NEW_CONTENT_MODIFIED("new_content_modified"),
    MODE("mode"),

    ADD("add"),
    EDIT("edit"),
    REMOVE("remove");

    /**
     * The wire name; toString returns it, and hasKey relies on that.
     */
    private String jsonName;

    JsonKey(String jsonName) {
        this.jsonName = jsonName;
    }

    @Override
    public String toString() {
        return jsonName;
    }

    public String readString(JSONObject json) throws JSONException {
        String s;

        // Only ID has a fallback: a missing id yields "_" plus a random UUID instead of an
        // exception.
        if (this == ID && !json.has(jsonName)) {
            s = "_" + AppUtils.randomUuid();

        } else {
            // For any other key, a missing entry throws JSONException from getString.
            s = json.getString(jsonName);
            // A JSON null arrives as the text "null" and becomes ""; an actual string "null" is
            // treated the same way. Other values are trimmed, e.g. "  Room 3 " gives "Room 3".
            if (s == null || s.equals(JSONObject.NULL.toString())) {
                s = "";
            } else {
                s = s.trim();
            }
        }

        return s;
    }

    /**
     * Combines two fields: the date comes from this key, and the hour and minute from the key
     * time. For example, hour 8 and minute 15 from the time field overwrite those of the date,
     * while seconds and milliseconds keep the date's values.
     */
    public Calendar readDateTime(JSONObject json, JsonKey time) throws JSONException {
        Calendar calendar = readDate(json);
        Calendar timeOfDay = time.readDate(json);

        // When the time field parses to null, the date is returned unchanged.
        if (timeOfDay != null) {
            calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        }

        return calendar;
    }

    public Calendar readDate(JSONObject json) throws JSONException {
        // Goes through readString, so trimming, the null rule and ID's fallback all apply before
        // AppUtils.parseCalendar.
        return AppUtils.parseCalendar(readString(json));
    }

    public int readInt(JSONObject json) throws JSONException {
        // There is no default: a missing key or a non-numeric value throws JSONException.
        return json.getInt(jsonName);
    }

    public JSONObject readObject(JSONObject json) throws JSONException {
        return json.getJSONObject(jsonName);
    }

    public JSONObject readObjectAt(JSONArray json, int index) throws JSONException {
        // Takes the array element at index, then this key inside it; for example,
        // TERM.readObjectAt(a, 0) returns a[0]["Term"].
        return readObject(json.getJSONObject(index));
    }

    public JSONObject readObjectFromString(String json) throws JSONException {
        return readObject(new JSONObject(json));
    }

    public JSONArray readArray(JSONObject json) throws JSONException {
        return json.getJSONArray(jsonName);
    }

    public JSONArray readArrayFromString(String json) throws JSONException {
        return readArray(new JSONObject(json));
    }

    public JSONObject putValue(JSONObject json, Object o) {
        try {
            // A Java null becomes JSONObject.NULL, because org.json's put removes the key when
            // given null; this way the key is written as an explicit null.
            return json.put(jsonName, o == null ? JSONObject.NULL : o);

        } catch (JSONException e) {
            // put throws JSONException, for example for non-finite doubles; it is rethrown
            // unchecked so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public JSONObject createJson(Object o) {
        // Example: ID.createJson("7") gives {"id":"7"}.
        return putValue(new JSONObject(), o);
    }

    public boolean hasKey(String body) {
        // Looks for "name": in the raw text, with no space allowed before the colon. It matches at
        // any depth and inside string values too; for example, NEW_DATA_MODIFIED finds
        // "term_data_new": anywhere in the body.
        return body.contains('"' + toString() + "\":");
    }

}
