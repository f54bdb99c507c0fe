package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single mark for a given student and an associated mark type.
 * A mark holds a value which can be parsed to a number, but it also may
 * be null or empty to flag a removal of the mark.
 */

public class Mark extends Entity {

    private String studentId;
    private Lesson2 lesson;
    private MarkType markType;
    private String value;

    /**
     * An unknown mark type id leaves the mark type null, and Lesson2.addMark then drops the mark.
     */
    public static Mark fromJson(Lesson2 lesson, JSONObject json) throws JSONException {
        return new Mark(JsonKey.ID.readString(json), JsonKey.STUDENT_ID.readString(json), lesson,
                JsonKey.MARK_TYPE_ID.readString(json), JsonKey.MARK_VALUE.readString(json));
    }
    
    public static Mark ofMarkType(MarkType markType) {
        return new Mark(markType);
    }

    public static Mark averageOf(MarkType markType, String value) {
        return new Mark(markType, value);
    }
    
    private Mark(MarkType markType) {
        // Has no student or lesson; the display tag is the mark type's tag.
        super(null, markType.getTag());
        setMarkType(markType);
        markAsHeading();
    }
    
    private Mark(MarkType markType, String value) {
        // The tag reads as the localized average label, the type's tag and a colon.
        super(null, AppUtils.getResources().getString(R.string.label_average)
        +" "+markType.getTag()+":");
        setMarkType(markType);
        setValue(value);
        markAsHeading();
    }
    
    public Mark(String id, String studentId, Lesson2 lesson, String markTypeId, String value) {
        super(id, null);
        setStudentId(studentId);
        setLesson(lesson);
        // The mark type is resolved once here, while the student is looked up on every getStudent
        // call.
        setMarkType(ModelRepository.getMarkType(markTypeId));
        setValue(value);
    }
    
    /* natural duplication */
    public Mark copy() {
        // The comma form goes through setValue again; this requires a mark type.
        return new Mark(getId(), studentId, getLesson(), getMarkType().getId(), getValueText());
    }
    
    @Override
    public Object clone() {
        return copy();
    }
    
    /** Student associated with this mark */
    public Student getStudent() {
        // Null when the id is unknown to the repository.
        return ModelRepository.getStudent(studentId);
    }
    
    public void setStudentId(String studentId) {
        this.studentId=studentId;
    }
    
    /** Mark type of this mark */
    public MarkType getMarkType() {
        return markType;
    }

    public void setMarkType(MarkType markType) {
        this.markType=markType;
    }
    
    /** Value as a number */
    public double getNumericValue() {
        // Throws for a null or non-numeric stored value; stored numbers use a dot.
        return Double.parseDouble(value);
    }
    
    /** Value as a text (with a comma decimal separator) */
    public String getValueText() {
        // Example: a stored "2.5" is shown as "2,5".
        return value==null ? null : value.replace('.', ',');
    }

    /** Parse the provided value - if what remains after processing the
        string is not numeric, accept it as-is without further processing
        (e.g. empty or textual value) */
    public void setValue(String value) {
        if (value==null) {
            this.value=null;
        } else {
            // The raw text is stored first, so input that fails to parse stays as entered.
            this.value=value;
            // Only plus and minus signs are removed; input made only of signs stays as entered.
            String clean=value.replace("+", "").replace("-", "");
            if (!clean.isEmpty()) {
                double offset;
                // a trailing plus or minus shifts the mark by a third
                switch (value.charAt(value.length()-1)) {
                    case '+':
                        offset=-1d/3;
                        break;
                    case '-':
                        offset=1d/3;
                        break;
                    default:
                        offset=0;
                }
                String number=clean.replace("+", "").replace("-", "").replace(',', '.');
                try {
                    // Examples: "2" gives "2.0", then "2"; "2+" gives "1.6666666666666667"; "3,5"
                    // gives "3.5".
                    this.value=String.valueOf(offset+Double.parseDouble(number)).replaceFirst("\\.0+$", "");
                } catch (NumberFormatException e) {
                    AppLogger.logWarnException(e);
                }
            }
        }
    }
    
    /** The lesson this mark is entered on */
    public Lesson2 getLesson() {
        return lesson;
    }
    
    public void setLesson(Lesson2 lesson) {
        this.lesson=lesson;
    }
    
    /** Returns true for mark deletions - either no value at all or an empty string */
    public boolean isEmptyValue() {
        return getValueText()==null || getValueText().isEmpty();
    }
    
    public JSONObject toSaveJson() {
        JSONObject json=toUserJson();
        JsonKey.STUDENT_ID.putValue(json, studentId);
        JsonKey.MARK_TYPE_ID.putValue(json, getMarkType().getId());
        JsonKey mode;
        // Empty values become removal requests carrying only user data, student id and type id.
        if (isEmptyValue()) {
            mode=JsonKey.REMOVE;
        } else {
            JsonKey.COURSE_ID.putValue(json, getLesson().getCourse().getId());
            JsonKey.LESSON_ID.putValue(json, getLesson().getId());
            JsonKey.MARK_VALUE.putValue(json, getValueText());
            JsonKey.DATE.putValue(json, null);
            // Local marks are sent as additions, all others as edits.
            mode=isLocal() ? JsonKey.ADD : JsonKey.EDIT;
        }
        JsonKey.MODE.putValue(json, mode.toString());
        return buildJson(JsonKey.MARK, json, false);
    }

    public JSONObject toMarkJson() {
        JSONObject json=toKeyJson();
        JsonKey.STUDENT_ID.putValue(json, studentId);
        JsonKey.MARK_TYPE_ID.putValue(json, getMarkType().getId());
        // The value is written in comma form.
        JsonKey.MARK_VALUE.putValue(json, getValueText());
        return JsonKey.MARK.createJson(json);
    }
}
