/*
 * Models a course: subject, grade, room, colour, weekly time slots, enrolled students and the
 * Lesson2 sessions that hold marks. fromJson sets only the basic fields, and the load methods fill
 * hours, students and weightings afterwards by resolving ids through ModelRepository, which must
 * already hold those entities. Averages are a two-level weighted mean (sub mark types within each
 * category, then categories into a total), using per-lesson weightings stored on shared MarkType
 * objects. storeAverage and computeAverages cache the totals that getAverage reads.
 */
package com.drasalio.lehrerapp.model;

import android.graphics.Color;

import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lesson extends Entity {
	
	private String subjectId;
	private String gradeId;
	private String room;
	private int color;
	/**
	 * Rows 0 to 6 hold each day's slots, read by loadHours from JSON keys "1" to "7". A row stays
	 * null until loaded, and toJson writes a null row as an empty array.
	 */
	private TimeSlot[][] hours = new TimeSlot[7][];
	/**
	 * Keyed by lesson id, so adding a lesson with an existing id replaces the earlier one.
	 */
	private Map lessons = new ConcurrentHashMap();
	private Map students = new HashMap();
	/**
	 * Maps a student id to the cached total; it is null when no weighted category has a numeric
	 * mark.
	 */
	private Map averages = new HashMap();
	
	public Lesson(String id, String subjectId, String gradeId, String room, int color) {
		super(id, null);
		assign(subjectId, gradeId, room, color);
	}
	
	public static Lesson fromJson(JSONObject json) throws JSONException {
		// COLOR holds hex digits without the leading '#'. An empty value falls back to the LESSON
		// event colour resource.
		String colorName = JsonKey.COLOR.readString(json);
		int color = colorName.length() > 0
			? Color.parseColor("#" + colorName)
			: AppUtils.getResources().getColor(EventType.LESSON.getColor());
		
		return new Lesson(JsonKey.ID.readString(json), JsonKey.SUBJECT_ID.readString(json), JsonKey.GRADE_ID.readString(json), JsonKey.ROOM.readString(json), color);
	}
	
	/**
	 * The fields are set before the tag because the names are looked up by the new ids. An id
	 * unknown to ModelRepository adds an empty part, so subject "Mathe" with an unknown grade
	 * gives the tag "Mathe".
	 */
	public void assign(String subjectId, String gradeId, String room, int color) {
		setSubjectId(subjectId);
		setGradeId(gradeId);
		setRoom(room);
		setColor(color);
		// The tag is "subject grade"; the space is added only between two non-empty parts.
		String tag = "";
		if (getSubjectName() != null)
			tag += getSubjectName();
		if (!getGradeName().isEmpty()) {
			if (!tag.isEmpty())
				tag += " ";
			tag += getGradeName();
		}
		setTag(tag);
	}
	
	public String getSubjectName() {
		if (getSubjectId() == null)
			return "";
		Course subject = ModelRepository.getSubject(getSubjectId());
		return subject == null ? "" : subject.getTag();
	}
	
	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getGradeName() {
		if (getGradeId() == null)
			return "";
		Grade grade = ModelRepository.getGrade(getGradeId());
		return grade == null ? "" : grade.getTag();
	}
	
	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	
	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public TimeSlot[][] getHours() {
		return hours;
	}

	/**
	 * A missing day key gives that day an empty array rather than null.
	 */
	public void loadHours(JSONObject json) throws JSONException {
		for (int i = 0; i < getHours().length; i++) {
			JSONArray hours = json.optJSONArray(String.valueOf(i + 1));
			int hoursCount = hours != null ? hours.length() : 0;
			this.hours[i] = new TimeSlot[hoursCount];
			for (int j = 0; j < hoursCount; j++)
				this.hours[i][j] = ModelRepository.getHour(JsonKey.ID.readString(JsonKey.HOUR.readObjectAt(hours, j)));
		}
	}

	public Collection<Lesson2> getLessons() {
		return lessons.values();
	}
	
	public void addLesson(Lesson2 lesson) {
		lessons.put(lesson.getId(), lesson);
	}
	
	public Map getStudents() {
		return students;
	}

	public void addStudent(Student student) {
		students.put(student.getId(), student);
	}
	
	/**
	 * Ids unknown to ModelRepository are skipped, so the map can end up with fewer students than
	 * the array has entries.
	 */
	public void loadStudents(JSONArray json) throws JSONException {
		students.clear();
		for (int i = 0; i < json.length(); i++) {
			Student student = ModelRepository.getStudent(JsonKey.ID.readString(JsonKey.STUDENT.readObjectAt(json, i)));
			if (student != null)
				addStudent(student);
		}
	}

	public Collection getMarkTypes() {
		return ModelRepository.getMarkCategories();
	}

	public void computeAverages() {
		for (Student student : (Collection<Student>) students.values())
			storeAverage(student);
	}

	public void storeAverage(Student student) {
		averages.put(student.getId(), computeAverage(student, null));
	}
		
	/**
	 * Appends each category header, then each sub type header with its marks, then the formatted
	 * category average. No total is produced or cached.
	 */
	public void addAverageDetails(Student student, List averageDetails) {
		computeAverage(student, averageDetails);
	}
	
	/**
	 * Returns null when no category has a numeric mark. Marks that are not numeric stay in the
	 * detail list but are logged and left out of every average.
	 */
	private Double computeAverage(Student student, List averageDetails) {
		Map markCategories = new HashMap();
		Map weightings = new HashMap();
		int weightSum = collectWeights(student, markCategories, weightings);
		Double totalAverage = null;
		for (MarkType markType : (Collection<MarkType>) getMarkTypes()) {
			if (averageDetails != null)
				averageDetails.add(Mark.ofMarkType(markType));
			Double average = null;
			for (MarkType subMarkType : markType.getChildren()) {
				List marks = (List) markCategories.get(subMarkType);
				if (marks == null)
					continue;
				if (averageDetails != null) {
					averageDetails.add(Mark.ofMarkType(subMarkType));
					averageDetails.addAll(marks);
				}
				int markCount = 0;
				double subAverage = 0;
				for (Mark mark : (List<Mark>) marks) {
					try {
						subAverage += mark.getNumericValue();
						markCount ++;
					}
					catch (NumberFormatException ex) {
						AppLogger.logInfoException(ex);
					}
				}
				// Example: a category weighted 50 has sub type X (weighting 1) with marks 2 and 3,
				// and sub type Y (weighting 3) with mark 1. weightings holds 4, so the category
				// average is 2.5*1/4 + 1*3/4 = 1.375, and as the only counted category the total
				// is 1.375*50/50.
				if (markCount > 0)
					average = (average == null ? 0 : average) + ((subAverage / markCount) * subMarkType.getWeighting(this)) / (Integer) weightings.get(markType);
			}
			// With details requested, only the category average is listed and no total is computed
			if (averageDetails != null)
				averageDetails.add(Mark.averageOf(markType, AppUtils.formatDecimal(average)));
			else if (average != null)
				totalAverage = (totalAverage == null ? 0 : totalAverage) + (average * markType.getWeighting(this)) / weightSum;
		}
		return totalAverage;
	}
	
	public Double getAverage(Student student) {
		return (Double) averages.get(student.getId());
	}
	
	/**
	 * Marks are matched to the student by reference, so the passed Student must be the instance
	 * the marks point to. markCategories gets every mark per sub type. weightings gets, per
	 * category, the summed weightings of its sub types that have a numeric mark.
	 */
	private int collectWeights(Student student, Map markCategories, Map weightings) {
		Set subMarkTypes = new HashSet();
		for (Lesson2 lesson : getLessons()) {
			for (Mark mark : lesson.getMarks().values()) {
				if (mark.getStudent() != student)
					continue;
				MarkType markType = mark.getMarkType();
				if (!markCategories.containsKey(markType))
					markCategories.put(markType, new ArrayList());
				((List) markCategories.get(markType)).add(mark);
				try {
					mark.getNumericValue();
					subMarkTypes.add(markType);
				}
				catch (NumberFormatException ex) {
					AppLogger.logInfoException(ex);
				}
			}
		}
		int weightSum = 0;
		for (MarkType markType : (Collection<MarkType>) getMarkTypes()) {
			MarkType[] children = markType.getChildren();
			int categoryWeight = 0;
			for (MarkType subMarkType : children)
				if (subMarkTypes.contains(subMarkType))
					categoryWeight += subMarkType.getWeighting(this);
			weightings.put(markType, categoryWeight);
			// Only categories with a numeric mark add to the divisor. A sum of 99 or more becomes
			// 100, so three categories weighted 33 divide by 100.
			weightSum = categoryWeight > 0 ? weightSum + markType.getWeighting(this) : weightSum;
		}
		weightSum = weightSum >= 99 ? 100 : weightSum;
		return weightSum;
	}

	/**
	 * Students are written as STUDENT objects with only an id, and hours as an object keyed "1" to
	 * "7", all under the COURSE key.
	 */
	public JSONObject toJson() {
		JSONObject json = toKeyJson();
		JsonKey.ID.putValue(json, getId());
		JSONArray students = new JSONArray();
		for (Student student : (Collection<Student>) this.students.values())
			students.put(JsonKey.STUDENT.createJson(JsonKey.ID.createJson(student.getId())));
		JsonKey.STUDENTS.putValue(json, students);
		JSONObject hours = new JSONObject();
		for (int i = 0; i < getHours().length; i ++) {
			JSONArray hourIds = new JSONArray();
			if (getHours()[i] != null)
				for (TimeSlot hour : getHours()[i])
					hourIds.put(JsonKey.HOUR.createJson(JsonKey.ID.createJson(hour.getId())));
			try {
				hours.put(String.valueOf(i + 1), hourIds);
			}
			catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		}
		JsonKey.HOURS.putValue(json, hours);
		return JsonKey.COURSE.createJson(json);
	}

	/**
	 * Unknown category ids are skipped. Sub type ids that are not among that category's children
	 * are ignored.
	 */
	public void loadWeightings(JSONArray json) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			JSONObject markTypeJson = JsonKey.MARK_TYPE.readObjectAt(json, i);
			MarkType markType = ModelRepository.getMarkCategory(JsonKey.ID.readString(markTypeJson));
			if (markType == null)
				continue;
			markType.setWeighting(this, JsonKey.WEIGHTING.readInt(markTypeJson));
			JSONArray subMarkTypes = JsonKey.MARK_TYPES.readArray(JsonKey.CHILDREN.readObject(markTypeJson));
			for (int j = 0; j < subMarkTypes.length(); j ++) {
				JSONObject subMarkTypeJson = JsonKey.MARK_TYPE.readObjectAt(subMarkTypes, j);
				String subMarkTypeId = JsonKey.ID.readString(subMarkTypeJson);
				for (MarkType subMarkType : markType.getChildren()) {
					if (subMarkType.getId().equals(subMarkTypeId)) {
						subMarkType.setWeighting(this, JsonKey.WEIGHTING.readInt(subMarkTypeJson));
						break;
					}
				}
			}
		}
	}
}
