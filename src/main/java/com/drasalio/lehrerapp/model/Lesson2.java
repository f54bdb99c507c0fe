package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single occurrence of a course's lesson, including the marks,
 * absences and files entered for it.
 */

public class Lesson2 extends SchoolEvent {

    /**
     * Abbreviated weekday name in the default locale, used as the first part of getDisplayTitle.
     */
    private static final SimpleDateFormat weekdayFormat=new SimpleDateFormat("EE");
    private Lesson course;
    private String name;
    private TimeSlot hour;
    private String room;
    private Map<String, Absence> absences=new HashMap<>();
    private Map<String, Mark> marks=new HashMap<>();
    private Map<String, Attachment> files=new HashMap<>();

    /**
     * Returns null when the hour id names no known time slot, so callers must skip such entries.
     * The JSON date supplies the day, and the hour and minute of start and end come from the time
     * slot.
     */
    public static Lesson2 fromJson(Lesson course, JSONObject json) throws JSONException {
        TimeSlot hour=ModelRepository.getHour(JsonKey.HOUR_ID.readString(json));
        if (hour==null) return null;
        Calendar date=JsonKey.DATE.readDate(json);
        // Copied before the start is adjusted, so start and end are separate objects on the same
        // day.
        Calendar end=AppUtils.copyCalendar(date);
        date.set(Calendar.HOUR_OF_DAY, hour.getStart().get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, hour.getStart().get(Calendar.MINUTE));
        end.set(Calendar.HOUR_OF_DAY, hour.getEnd().get(Calendar.HOUR_OF_DAY));
        end.set(Calendar.MINUTE, hour.getEnd().get(Calendar.MINUTE));
        Lesson2 lesson=new Lesson2(JsonKey.ID.readString(json), course, date, end,
                course.getColor(), hour, JsonKey.NAME.readString(json), JsonKey.DESCRIPTION.readString(json), JsonKey.ROOM.readString(json));
        // Child lists are loaded after construction because each child is built with a reference
        // to this lesson.
        lesson.loadAbsences(JsonKey.ABSENCES.readArray(json));
        lesson.loadMarks(JsonKey.MARKS.readArray(json));
        lesson.loadFiles(JsonKey.FILES.readArray(json));
        return lesson;
    }

    public Lesson2(String id, Lesson course, Calendar start, Calendar end, int color,
                   TimeSlot hour, String name, String note, String room) {
        // Lessons never repeat and always carry the LESSON event type.
        super(id, null, null, start, end, RepeatType.NEVER, EventType.LESSON, color);
        // The course must be set before setDetails, which reads its tag for the list title.
        setCourse(course);
        setHour(hour);
        setDetails(name, note, room);
    }

    /* natural duplication */
    public Lesson2 duplicate() {
        // The copy shares the absence, mark and file maps with this lesson, so changes to those
        // maps show in both.
        Lesson2 result=new Lesson2(getId(), getCourse(), getStart(), getEnd(), getColor(),
                getHour(), getName(), getDescription(), getRoom());
        result.setAbsenceMap(getAbsences());
        result.setMarkMap(getMarks());
        result.setFileMap(getFiles());
        return result;
    }
    
    /* duplication with copies of the assigned marks */
    public Lesson2 copyWithMarks() {
        Lesson2 result=duplicate();
        // Replaces only the shared mark map; absences and files stay shared with the original.
        result.setMarkMap(new HashMap<String, Mark>());
        for (Mark mark: getMarks().values()) result.addMark(mark.copy());
        return result;
    }

    /* duplication with copies of the assigned absences */
    public Lesson2 copyWithAbsences() {
        Lesson2 result=duplicate();
        // Replaces only the shared absence map; marks and files stay shared with the original.
        result.setAbsenceMap(new HashMap<String, Absence>());
        for (Absence absence: getAbsences().values()) result.addAbsence(absence.copy());
        return result;
    }

    @Override
    public SchoolEvent copy() {
        return duplicate();
    }
    
    @Override
    public Object clone() {
        return duplicate();
    }

    @Override
    public boolean isLessonAllowed() {
        return true;
    }

    @Override
    public int getIconResource() {
        // Zero means no icon; a paperclip is shown once any file is attached.
        return getFiles().isEmpty() ? 0 : R.drawable.paperclip;
    }

    public boolean isNamed() {
        return getName()!=null && getName().length()>0;
    }

    /** The parent course */
    public Lesson getCourse() {
        return course;
    }

    public void setCourse(Lesson course) {
        this.course = course;
    }

    /** When in the school day this occurs */
    public TimeSlot getHour() {
        return hour;
    }

    /** Relocate this to a different hour (edit) */
    public void setHour(TimeSlot hour) {
        this.hour = hour;
    }

    /** Convenience getter for the displayed tag of the course */
    public String getCourseName() {
        // Requires a course; a null course throws here.
        return getCourse().getTag();
    }

    /** Optional name of the lesson itself */
    public String getName() {
        return name;
    }

    /** Room of the lesson */
    public String getRoom() {
        return room;
    }

    /**
     * Example form: weekday abbreviation, the date from AppUtils.formatDate, then " - " and the
     * hour's tag.
     */
    public String getDisplayTitle() {
        return weekdayFormat.format(getStart().getTime())+" "+AppUtils.formatDate(getStart())
                +" - "+getHour().getTag();
    }

    public void setDetails(String name, String description, String room) {
        this.name=name;
        // A null description is stored as an empty string; name and room are kept as given,
        // including null.
        setDescription(description==null ? "" : description);
        this.room=room;
        // The list title joins the non-empty parts with " | ". For example, course tag "Math",
        // room "B12" and no name give "Math | B12".
        String listTitle=getCourseName();
        if (room!=null && room.length()>0) listTitle+=" | "+room;
        if (name!=null && name.length()>0) listTitle+=" | "+name;
        setTag(listTitle);
    }

    /** A map of all absences, keyed by student identifier */
    public Map<String, Absence> getAbsences() {
        return absences;
    }

    /**
     * Look up the absence for a specific student in order to modify it
     * @param studentId Identifier of the student
     * @return The existing absence if it exists or a new, prepared but not added entry
     */
    public Absence absenceFor(String studentId) {
        // A missing absence comes back as a fresh object that is not in the map; call addAbsence
        // to keep it.
        Absence absence=absences.get(studentId);
        return absence==null ? new Absence(null, studentId, this, -1,
                "", true) : absence;
    }

    public void loadAbsences(JSONArray array) throws JSONException {
        // Loading replaces all previous absences; the array must not be null.
        absences.clear();
        for (int i=0; i<array.length(); ++i)
            addAbsence(Absence.fromJson(this, JsonKey.ABSENCE.readObjectAt(array, i)));
    }

    private void setAbsenceMap(Map<String, Absence> absences) {
        this.absences=absences;
    }

    public void addAbsence(Absence absence) {
        // Absences whose student id resolves to no student are dropped silently. There is one
        // absence per student, and a later one replaces an earlier one.
        if (absence.getStudent()!=null)
            absences.put(absence.getStudent().getId(), absence);
    }

    public void removeAbsence(Absence absence) {
        // The student must still resolve, otherwise this throws.
        absences.remove(absence.getStudent().getId());
    }

    /** A map of all marks, keyed by mark type identifier plus student identifier */
    public Map<String, Mark> getMarks() {
        return marks;
    }

    /**
     * Look up a specific type of mark for a student in order to modify it
     * @param typeId Identifier of the mark type
     * @param studentId Identifier of the student
     * @return The existing mark if it exists or a new, prepared but not added entry
     */
    public Mark markFor(String typeId, String studentId) {
        // The key format must match addMark: type id, "#", student id, e.g. "7#42".
        Mark mark=marks.get(typeId+"#"+studentId);
        return mark==null ? new Mark(null, studentId, this, typeId, null) : mark;
    }

    public void loadMarks(JSONArray array) throws JSONException {
        // Loading replaces all previous marks; entries with an unknown student or mark type are
        // dropped by addMark.
        marks.clear();
        for (int i=0; i<array.length(); ++i)
            addMark(Mark.fromJson(this, JsonKey.MARK.readObjectAt(array, i)));
    }

    private void setMarkMap(Map<String, Mark> marks) {
        this.marks=marks;
    }

    public void addMark(Mark mark) {
        // Marks with an unresolved student or mark type are ignored; there is one mark per type
        // and student.
        if (mark.getStudent()!=null && mark.getMarkType()!=null)
            marks.put(mark.getMarkType().getId()+"#"+mark.getStudent().getId(), mark);
    }

    public Map<String, Attachment> getFiles() {
        return files;
    }

    public void loadFiles(JSONArray array) throws JSONException {
        // Loading replaces all previous files; entries with the same id overwrite each other.
        files.clear();
        for (int i=0; i<array.length(); ++i) {
            Attachment file=Attachment.fromJson(this, JsonKey.FILE.readObjectAt(array, i));
            files.put(file.getId(), file);
        }
    }

    private void setFileMap(Map<String, Attachment> files) {
        this.files=files;
    }

    @Override
    public JSONObject toEventJson() {
        // Full snapshot including marks, absences and files; list order follows HashMap iteration
        // and is not stable.
        JSONObject json=toKeyJson();
        JsonKey.DATE.putValue(json, AppUtils.formatIsoDate(getStart()));
        JsonKey.START_TIME.putValue(json, AppUtils.formatIsoTime(getStart()));
        JsonKey.END_TIME.putValue(json, AppUtils.formatIsoTime(getEnd()));
        JsonKey.LESSON_ID.putValue(json, getId());
        JsonKey.HOUR_ID.putValue(json, getHour().getId());
        JsonKey.NAME.putValue(json, getName());
        JsonKey.DESCRIPTION.putValue(json, getDescription());
        JsonKey.ROOM.putValue(json, getRoom());
        
        JSONArray markArray=new JSONArray();
        for (Mark mark : marks.values()) markArray.put(mark.toMarkJson());
        JsonKey.MARKS.putValue(json, markArray);

        JSONArray absenceArray=new JSONArray();
        for (Absence absence : absences.values()) absenceArray.put(absence.toAbsenceJson());
        JsonKey.ABSENCES.putValue(json, absenceArray);

        JSONArray fileArray=new JSONArray();
        for (Attachment attachment : files.values()) fileArray.put(attachment.toJson());
        JsonKey.FILES.putValue(json, fileArray);
        
        return JsonKey.LESSON.createJson(json);
    }

    @Override
    public String serializeNew() {
        // Unlike toEventJson, this carries no marks, absences or files.
        return buildJson(JsonKey.LESSON, toJson(), true).toString();
    }

    @Override
    public JSONObject toJson() {
        // Requires course and hour to be set.
        JSONObject json=toUserJson();
        JsonKey.COURSE_ID.putValue(json, getCourse().getId());
        JsonKey.HOUR_ID.putValue(json, getHour().getId());
        JsonKey.DATE.putValue(json, AppUtils.formatIsoDate(getStart()));
        JsonKey.START_TIME.putValue(json, AppUtils.formatIsoTime(getStart()));
        JsonKey.END_TIME.putValue(json, AppUtils.formatIsoTime(getEnd()));        
        JsonKey.CANCELED.putValue(json, null);
        JsonKey.NAME.putValue(json, getName());
        JsonKey.DESCRIPTION.putValue(json, getDescription());
        JsonKey.ROOM.putValue(json, getRoom());
        return json;
    }

    /**
     * Serializes only the marks inside this lesson as JSON, added
     * to the top level of the object rather than inside a lesson object.
     */
    public String marksJsonString() {
        JSONObject json=toUserJson();
        JSONArray array=new JSONArray();
        // Includes marks with an empty value, which toSaveJson turns into removal requests.
        for (Mark mark : marks.values()) array.put(mark.toSaveJson());
        JsonKey.MARKS.putValue(json, array);
        return buildJson(JsonKey.LESSON, json, true).toString();
    }

    /**
     * Serializes only the absences inside this lesson as JSON, added
     * to the top level of the object rather than inside a lesson object.
     * The result is null if no absence yields any JSON!
     */
    public String absencesJsonString() {
        JSONObject json=toUserJson();
        JSONArray array=new JSONArray();
        for (Absence absence : absences.values()) {
            JSONObject removeJson=absence.toRemoveJson();
            if (removeJson!=null) array.put(removeJson);
        }
        // Null lets callers skip sending when no absence produced a removal entry.
        if (array.length()==0) return null;
        JsonKey.ABSENCES.putValue(json, array);
        return buildJson(JsonKey.LESSON, json, true).toString();
    }
}
