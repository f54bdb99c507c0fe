package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The absence data.
 */
public class Absence extends Entity {

    /** The corresponding student. */
    private String studentId;

    /** The corresponding lesson. */
    private Lesson2 lesson;

    /** The number of minutes late. */
    private int lateness;

    /** The note to this absence. */
    private String note;

    /** Whether the absence is authorized. */
    private boolean authorized;

    /**
     * Creates a new instance of this class.
     * @param id The absence id.
     * @param studentId The corresponding student.
     * @param lesson The corresponding lesson.
     * @param lateness The number of minutes late.
     * @param note The note.
     * @param authorized Whether this absence is authorized.
     */
    public Absence(String id, String studentId, Lesson2 lesson, int lateness, String note, boolean authorized) {
        super(id, null);
        setStudentId(studentId);
        setLesson(lesson);
        setLateness(lateness);
        setNote(note);
        setAuthorized(authorized);
    }

    /**
     * Creates a new instance of this class.
     * @param authorized Whether this entry should be shown as authorized.
     */
    private Absence(boolean authorized) {
        // This summary entry has no id and shows only the authorized or unauthorized label.
        // Lateness 0 makes isOnTime true for it.
        super(null, AppUtils.getResources().getString(authorized ? R.string.label_authorized : R.string.label_unauthorized));
        setLateness(0);
        markAsHeading();
    }

    /**
     * Creates a new instance of this class.
     * @param lessons The number of lessons absent.
     * @param minutes The number of minutes late.
     */
    private Absence(int lessons, int minutes) {
        super(null, lessons + " " + AppUtils.getResources().getString(R.string.label_lessons_absent) + "\n"
                + minutes + " " + AppUtils.getResources().getString(R.string.label_minutes_late));
        // Lateness -1 marks this summary, so isLate is true. Example: createLateness(3, 20) shows
        // "3" plus the lessons-absent label, then "20" plus the minutes-late label on a new line.
        setLateness(-1);
        markAsHeading();
    }

    /**
     * Creates a new instance of this class.
     * @param authorized Whether the full absence is authorized.
     * @return The new instance.
     */
    public static Absence createAuthorization(final boolean authorized) {
        return new Absence(authorized);
    }

    /**
     * Creates a new instance of this class.
     * @param lessons The number of lessons absent.
     * @param minutes The number of minutes late.
     * @return The new instance.
     */
    public static Absence createLateness(int lessons, int minutes) {
        return new Absence(lessons, minutes);
    }

    /**
     * Creates a new instance of this class.
     * @param json The json element to decode. Cannot be null.
     * @param lesson The corresponding lesson.
     * @return The new instance.
     * @throws JSONException Json error occurred.
     */
    public static Absence fromJson(Lesson2 lesson, JSONObject json) throws JSONException {
        // AUTHORIZED is stored as an int. Only 1 counts as authorized; any other value reads as
        // false.
        return new Absence(JsonKey.ID.readString(json),
                JsonKey.STUDENT_ID.readString(json), lesson,
                JsonKey.LATENESS.readInt(json),
                JsonKey.NOTE.readString(json),
                JsonKey.AUTHORIZED.readInt(json) == 1);
    }

    @Override
    public Object clone() {
        // This goes through copy, not super.clone.
        return copy();
    }

    /**
     * Creates a copy of this instance.
     * @return The copy.
     */
    public Absence copy() {
        // Only the fields are copied. The copy refers to the same lesson object as this one.
        return new Absence(getId(), studentId, getLesson(), getLateness(), getNote(), isAuthorized());
    }

    /**
     * Gets the corresponding student.
     * @return The student.
     */
    public Student getStudent() {
        // The student is resolved through ModelRepository by id on every call rather than held
        // here.
        return ModelRepository.getStudent(studentId);
    }

    /**
     * Sets the new student.
     * @param studentId The corresponding student.
     */
    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Gets the corresponding lesson.
     * @return The currently set lesson.
     */
    public Lesson2 getLesson() {
        return lesson;
    }

    /**
     * Sets the corresponding lesson.
     * @param lesson The lesson to be set.
     */
    public void setLesson(Lesson2 lesson) {
        this.lesson = lesson;
    }

    /**
     * Gets the number of minutes this absence took later.
     * @return The number of minutes.
     */
    public int getLateness() {
        return lateness;
    }

    /**
     * Sets the number of minutes.
     * @param lateness The number of minutes.
     */
    public void setLateness(int lateness) {
        this.lateness = lateness;
    }

    /**
     * Gets the note to this absence.
     * @return The note.
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the new note to this absence.
     * @param note The note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Gets whether this absence is authorized.
     * @return True, if this absence is authorized, else false.
     */
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Set whether this absence is authorized.
     * @param authorized Boolean value.
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * Gets whether the lateness is negative.
     * @return True if a negative value is returned by {@link #getLateness()}, else false.
     */
    public boolean isLate() {
        // Only negative values count, as set by the lateness summary. A positive number of minutes
        // returns false.
        return getLateness() < 0;
    }

    /**
     * Gets whether the lateness is zero.
     * @return True if 0 is returned by {@link #getLateness()}, else false.
     */
    public boolean isOnTime() {
        // This matches the authorization summary and any absence read with lateness 0.
        return getLateness() == 0;
    }

    /**
     * Creates json representation of this absence.
     * @param mode The operation mode.
     * @return Creates a json object representing this absence, that can be send to a web service. Will not be null.
     */
    public JSONObject toJson(JsonKey mode) {
        // In REMOVE mode only the student id and mode are written. Course, lesson, lateness, note
        // and authorization are left out.
        JSONObject json = toUserJson();
        JsonKey.STUDENT_ID.putValue(json, studentId);
        if(mode != JsonKey.REMOVE) {
            // Non-remove modes need the lesson's course to be set.
            JsonKey.COURSE_ID.putValue(json, getLesson().getCourse().getId());
            JsonKey.LESSON_ID.putValue(json, getLesson().getId());
            JsonKey.LATENESS.putValue(json, getLateness());
            JsonKey.NOTE.putValue(json, getNote());
            JsonKey.AUTHORIZED.putValue(json, isAuthorized() ? 1 : 0);
        }
        JsonKey.MODE.putValue(json, mode.toString());
        // The absence is nested in an absences object inside its lesson. The lesson id is always
        // read, so the lesson must never be null, whatever the mode.
        JSONObject lesson = buildNestedJson(JsonKey.ABSENCES, JsonKey.ABSENCE, json, false);
        JsonKey.ID.putValue(lesson, getLesson().getId());
        return buildJson(JsonKey.LESSON, lesson, true);
    }

    /**
     * Creates json representation for the local file cache.
     * @return Creates a json object representing this absence, that can be saved in the local storage. Will not be null.
     */
    public JSONObject toAbsenceJson() {
        // Unlike toJson, no course, lesson or mode is written. Authorization is stored as 1 or 0,
        // matching fromJson.
        JSONObject json = toKeyJson();
        JsonKey.STUDENT_ID.putValue(json, studentId);
        JsonKey.LATENESS.putValue(json, getLateness());
        JsonKey.NOTE.putValue(json, getNote());
        JsonKey.AUTHORIZED.putValue(json, isAuthorized() ? 1 : 0);
        return JsonKey.ABSENCE.createJson(json);
    }

    /**
     * Creates remove json representation of this absence.
     * @return Creates a json object representing this absence, that can be send to a web service. Will be null, if this absence is not {@link #isLate()}.
     */
    public JSONObject toRemoveJson() {
        // Only entries with negative lateness produce json. All others return null.
        if(isLate()) {
            JSONObject json = toUserJson();
            JsonKey.STUDENT_ID.putValue(json, studentId);
            JsonKey.MODE.putValue(json, JsonKey.REMOVE.toString());
            return buildJson(JsonKey.ABSENCE, json, false);
        }
        return null;
    }

    /**
     * Creates add json representation of this absence.
     * @return Creates a string representing this absence, that can be send to a web service. Will not be null.
     */
    public String toAddString() {
        return toJson(JsonKey.ADD).toString();
    }

    /**
     * Creates edit json representation of this absence.
     * @return Creates a string representing this absence, that can be send to a web service. Will not be null.
     */
    public String toEditString() {
        return toJson(JsonKey.EDIT).toString();
    }

    /**
     * Creates remove json representation of this absence.
     * @return Creates a string representing this absence, that can be send to a web service. Will not be null.
     */
    public String toRemoveString() {
        // This uses toJson in REMOVE mode, not toRemoveJson, so it never returns null but does
        // need a lesson.
        return toJson(JsonKey.REMOVE).toString();
    }
}
