/*
 * Holds the app's shared data in static maps: terms, appointments (holidays, events and lessons
 * together), courses, students, calendar notes, timetable hours, subjects, grades, and mark
 * categories and types. It also holds the login credentials and token. Each load method clears its
 * map and tries to parse a cached JSON file. If reading or parsing fails, or skipCache is set, it
 * starts a fetch task for the matching server path instead, and the result is reported through
 * ResultReceiver code 2. Edits are refused while a progress dialog shows, and otherwise go out as
 * asynchronous callback tasks. Students and calendar notes track modification times, which decide
 * between a full load and an incremental sync.
 */
package com.drasalio.lehrerapp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.rest.FetchTask;
import com.drasalio.lehrerapp.rest.HttpMethod;
import com.drasalio.lehrerapp.rest.HttpMethodType;
import com.drasalio.lehrerapp.rest.JsonKey;
import com.drasalio.lehrerapp.rest.WaitingCallback;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as local database of entities to allow easier access to such entities
 */
public final class ModelRepository {
	/**
	 * Terms keyed by term id. fetchTerms empties it before fetching, and loadAll puts the saved
	 * current term in when it is empty.
	 */
	static final Map terms = new ConcurrentHashMap();
	/**
	 * Shared by holidays, events and course lessons, keyed by id. Only loadHolidays clears it, so
	 * the other loads add to whatever it already holds.
	 */
	static final Map appointments = new ConcurrentHashMap();
	static final Map courses = new ConcurrentHashMap();
	static final Map calendarNotes = new ConcurrentHashMap();
	static final Map<String, Student> students = new ConcurrentHashMap<String, Student>();
	/**
	 * In-memory queue of offline changes. queuePendingChange also appends each one to
	 * pending_objects.data, and restartSync and deleteCachedFiles empty it.
	 */
	static final List pendingObjects = new ArrayList();
	/**
	 * When true, the load methods skip the cache files and go straight to a server fetch.
	 */
	static boolean skipCache;
	/**
	 * Read by needsReload. loadCourses sets it, and syncAll clears it before a new background
	 * load.
	 */
	static boolean coursesLoaded;
	/**
	 * Set by parseStudents. refreshStudents clears it, keeping the old value to tell the sync task
	 * whether data had been loaded.
	 */
	static boolean studentsLoaded;
	static boolean calendarNotesLoaded;
	/**
	 * Newest server modification time seen so far, in milliseconds. It only rises through
	 * updateNewDataTime, and reset sets it back to 0.
	 */
	static long newDataTime;
	/**
	 * Zero means unknown, which makes refreshStudents do a full load. Once parsed, it is at least
	 * 1.
	 */
	static long studentsModified;
	static long calendarNotesModified;
	/**
	 * Locale-aware string ordering for German text.
	 */
	public static final Collator germanCollator = Collator.getInstance(Locale.GERMAN);
	private static String username;
	private static String password;
	/**
	 * Zero means not yet known. getUserId then asks AppUtils again on each call until it gets a
	 * nonzero id.
	 */
	private static int userId;
	private static String authToken = "invalid";
	private static final Map hours = new ConcurrentHashMap();
	private static final Map subjects = new ConcurrentHashMap();
	private static final Map grades = new ConcurrentHashMap();
	private static final Map markCategories = new ConcurrentHashMap();
	private static final Map markTypes = new ConcurrentHashMap();

	/**
	 * Reads the stored id lazily. A stored value of 0 is never cached, so the lookup repeats.
	 */
	public static int getUserId() {
		if (userId == 0) userId = AppUtils.getUserId();
		return userId;
	}

	public static void setUserId(int userId) {
		ModelRepository.userId = userId;
	}

	public static String getAuthToken() {
		return authToken;
	}

	static void setAuthToken(String authToken) {
		ModelRepository.authToken = authToken;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		ModelRepository.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		ModelRepository.password = password;
	}

	public static ContentItem getCurrentTerm() {
		return AppUtils.getSavedTerm();
	}

	/**
	 * Advances newDataTime only for a newer timestamp. For example, with newDataTime 1000, a
	 * response modified at 900 changes nothing, while 1200 updates the field, the current term and
	 * the saved value. A response without the key is ignored.
	 */
	public static void updateNewDataTime(String newContent) throws JSONException {
		if (JsonKey.NEW_DATA_MODIFIED.hasKey(newContent)) {
			JSONObject newData = JsonKey.NEW_DATA_MODIFIED.readObjectFromString(newContent);
			long modifiedTime = JsonKey.NEW_CONTENT_MODIFIED.readDate(newData).getTimeInMillis();
			ContentItem currentTerm = getCurrentTerm();
			if (modifiedTime > newDataTime) {
				newDataTime = modifiedTime;
				currentTerm.setModifiedTime(modifiedTime);
				AppUtils.saveTermModified(modifiedTime);
			}
		}
	}

	/**
	 * Clears the sync times, loaded flags, saved term, persisted modification times, request and
	 * pending files, and the pending list. The entity maps themselves are left as they are.
	 */
	public static void reset() {
		newDataTime = 0L;
		studentsModified = 0L;
		calendarNotesModified = 0L;
		coursesLoaded = false;
		studentsLoaded = false;
		calendarNotesLoaded = false;
		AppUtils.saveTerm(null);
		AppUtils.clearStudentsModified();
		AppUtils.clearCalendarNotesModified();
		deleteCachedFiles();
	}

	/**
	 * A term switch starts with the appointment-types fetch. The TermChangeReceiver carries the
	 * new term and the caller's receiver on to the next steps.
	 */
	public static void switchTerm(ContentItem term, ResultReceiver recv) {
		fetchAppointmentTypes(new TermChangeReceiver(null, term, recv));
	}

	/**
	 * Collects every appointment whose recurrence hits the date. It returns null, not an empty
	 * list, when none match.
	 */
	public static List getAppointmentsOn(Calendar date) {
		List result = new ArrayList();
		for (SchoolEvent appointment : (Collection<SchoolEvent>) appointments.values()) {
			if (appointment.repeatsOn(date)) result.add(appointment);
		}

		return result.isEmpty() ? null : result;
	}

	/**
	 * Returns the map's live values view, which reflects later puts and clears.
	 */
	public static Collection getTerms() {
		return terms.values();
	}

	public static Collection<SchoolEvent> getAppointments() {
		return appointments.values();
	}

	public static Collection getCourses() {
		return courses.values();
	}

	public static Collection getCalendarNotes() {
		return calendarNotes.values();
	}

	public static Collection getStudents() {
		return students.values();
	}

	public static Collection getMarkCategories() {
		return markCategories.values();
	}

	/**
	 * Returns null for an unknown id. The casts in these getters assume each map holds the type
	 * named in the return.
	 */
	public static ContentItem getTerm(String termId) {
		return (ContentItem) terms.get(termId);
	}

	public static TimeSlot getHour(String id) {
		return (TimeSlot) hours.get(id);
	}

	public static Course getSubject(String id) {
		return (Course) subjects.get(id);
	}

	public static Grade getGrade(String id) {
		return (Grade) grades.get(id);
	}

	public static Lesson getCourse(String id) {
		return (Lesson) courses.get(id);
	}

	public static Lesson2 getLesson(String lessonId) {
		return (Lesson2) appointments.get(lessonId);
	}

	public static Student getStudent(String studentId) {
		return students.get(studentId);
	}

	public static SchoolEvent getAppointment(String appointmentId) {
		return (SchoolEvent) appointments.get(appointmentId);
	}

	public static CalendarNote getCalendarNote(String calendarNoteId) {
		return (CalendarNote) calendarNotes.get(calendarNoteId);
	}

	public static MarkType getMarkCategory(String categoryId) {
		return (MarkType) markCategories.get(categoryId);
	}

	public static MarkType getMarkType(String markTypeId) {
		return (MarkType) markTypes.get(markTypeId);
	}

	/**
	 * Sends username, password and the android type as key/value pairs in an asynchronous POST to
	 * login.
	 */
	public static void login(String username, String password, ResultReceiver recv) {
		(new LoginTask(HttpMethod.POST, "login", null, recv, R.string.error_login, username, password)).executeAsync(new String[]{JsonKey.USERNAME.toString(), username, JsonKey.PASSWORD.toString(), password, JsonKey.TYPE.toString(), JsonKey.ANDROID.toString()});
	}

	/**
	 * Repeats the login synchronously with the stored credentials. Unlike login, it sends no type
	 * pair.
	 */
	public static void reLogin(ResultReceiver recv) {
		(new TokenCallback(HttpMethod.POST, "login", null, recv, R.string.error_login)).executeSync(new String[]{JsonKey.USERNAME.toString(), getUsername(), JsonKey.PASSWORD.toString(), getPassword()});
	}

	/**
	 * Empties the list first so the file reader on the new thread rebuilds it without keeping the
	 * old entries.
	 */
	public static void restartSync() {
		pendingObjects.clear();
		(new Thread(new PendingObjectsLoader())).start();
	}

	/**
	 * With an activity, a visible progress dialog cancels the call; otherwise the syncing dialog
	 * is shown. The sequence receiver waits on a callback created with count 5, and it either logs
	 * in first or goes straight to the appointment-types fetch.
	 */
	public static void refreshAll(ResultReceiver recv, Activity activity, boolean login) {
		if (activity != null) {
			if (AppUtils.isProgressShowing()) return;

			AppUtils.showSyncingProgress(activity);
		}

		Screen.setRefreshPending(false);
		RefreshWaitingCallback nextRecv = new RefreshWaitingCallback(recv, 5, activity, recv);
		WaitingResultReceiver sequenceRecv = new WaitingResultReceiver(null, nextRecv, recv);
		if (login) login(getUsername(), getPassword(), sequenceRecv);
		else fetchAppointmentTypes(sequenceRecv);
	}

	/**
	 * Loads from the cached state rather than the network, then signals success to a callback
	 * created with count 3.
	 */
	public static void loadAll(ResultReceiver recv, Activity activity) {
		if (activity != null) {
			if (AppUtils.isProgressShowing()) return;

			AppUtils.showLoadingProgress(activity);
		}

		// Makes sure the current term is in the terms map even before the term list has been
		// fetched.
		if (terms.isEmpty()) {
			ContentItem term = getCurrentTerm();
			terms.put(term.getId(), term);
		}

		// Pending offline changes are read back from their file, so they survive a restart.
		restartSync();
		notifySuccess(new SyncWaitingCallback(recv, 3, recv));
	}

	// Fetches the appointment types from the server
	public static void fetchAppointmentTypes(ResultReceiver nextRecv) {
		(new FetchTask("appointmenttypes", null, nextRecv)).start();
	}

	// Reloads the terms and then continues with the given receiver
	static void refreshTerms(ResultReceiver nextRecv) {
		// The TermLoadReceiver sits between the terms fetch and nextRecv.
		fetchTerms(new TermLoadReceiver(null, nextRecv));
	}

	// Loads all students if no modification time is known, otherwise checks the server for modifications
	static void refreshStudents(ResultReceiver nextRecv) {
		// Remembers whether students were loaded and marks them not loaded until this refresh
		// completes. If the persisted modification time is also 0, it does a full server load and
		// skips the sync.
		boolean newData = studentsLoaded;
		studentsLoaded = false;
		if (studentsModified == 0L) {
			studentsModified = AppUtils.getStudentsModified();
			if (studentsModified == 0L) {
				loadStudents(true, nextRecv);
				return;
			}
		}

		(new StudentsSyncTask("students/", JsonKey.MODIFIED.toString(), new StudentsLoadReceiver(null, nextRecv), newData)).start();
	}

	// Loads all calendar notes if no modification time is known, otherwise checks the server for modifications
	static void refreshCalendarNotes(ResultReceiver nextRecv) {
		// Follows the same steps as refreshStudents, with the calendar-note flag, time and paths.
		boolean newData = calendarNotesLoaded;
		calendarNotesLoaded = false;
		if (calendarNotesModified == 0L) {
			calendarNotesModified = AppUtils.getCalendarNotesModified();
			if (calendarNotesModified == 0L) {
				loadCalendarNotes(true, nextRecv);
				return;
			}
		}

		(new CalendarNotesSyncTask("calendarnotes/", JsonKey.MODIFIED.toString(), new CalendarNotesLoadReceiver(null, nextRecv), newData)).start();
	}

	/**
	 * Marks a Bundle so isLoadFromServer can tell a server-origin result apart. A null bundle
	 * reads as false.
	 */
	static Bundle createServerBundle() {
		Bundle b = new Bundle();
		b.putBoolean("load_from_server", true);
		return b;
	}

	static boolean isLoadFromServer(Bundle data) {
		return data != null && data.getBoolean("load_from_server");
	}

	/**
	 * Forces courses to count as not loaded and flags a pending screen refresh before the
	 * DataLoader thread runs.
	 */
	static void syncAll(ResultReceiver refreshRecv) {
		coursesLoaded = false;
		Screen.setRefreshPending(true);
		(new Thread(new DataLoader(refreshRecv))).start();
	}

	/**
	 * Builds the file name by removing every slash and adding .json, so "courses/" + "12" becomes
	 * courses12.json. readLine drops line breaks, which is harmless for JSON. A missing file
	 * raises an IOException, and the callers treat that as a cache miss.
	 */
	static String readCachedJson(String jsonDataFilename) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(AppUtils.getAppContext().openFileInput(jsonDataFilename.replace("/", "") + ".json")));
		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null) sb.append(line);

		reader.close();
		return sb.toString();
	}

	/**
	 * Returns at once; the write runs on a new thread.
	 */
	static void writeCachedJson(String type, String json) {
		(new Thread(new JsonFileWriter(type, json))).start();
	}

	public static List getPendingObjects() {
		return pendingObjects;
	}

	/**
	 * Picks the label by checking the type keys in order, and the first match wins. A student type
	 * that also has the course key gets the add or remove course label, depending on whether the
	 * method is ADD.
	 */
	public static void queuePendingChange(Entity entity, String type, HttpMethodType method) {
		int resid;
		if (JsonKey.APPOINTMENT.hasKey(type)) resid = R.string.label_type_event;
		else if (JsonKey.STUDENT.hasKey(type)) {
			if (JsonKey.COURSE.hasKey(type))
				resid = method == HttpMethodType.ADD ? R.string.label_type_student_to_course : R.string.label_type_student_from_course;
			else resid = R.string.label_type_student;
		} else if (JsonKey.CALENDAR_NOTE.hasKey(type)) resid = R.string.label_type_note;
		else if (JsonKey.MARK.hasKey(type)) resid = R.string.label_type_marks;
		else if (JsonKey.ABSENCE.hasKey(type)) resid = R.string.label_type_absences;
		else if (JsonKey.LESSON.hasKey(type)) resid = R.string.label_type_lesson;
		else resid = R.string.label_type_unknown;

		// An entity without an id gets its effective id, so the list and the file record agree on
		// the identifier.
		if (entity.getId() == null) entity.setId(entity.getEffectiveId());
		pendingObjects.add(entity);
		// The change label is the resource text plus the method, such as "<label> ADD".
		entity.setChangeLabel(AppUtils.getResources().getString(resid) + " " + method.toString());

		try {
			FileOutputStream stream = AppUtils.getAppContext().openFileOutput("pending_objects.data", Context.MODE_APPEND);
			// Each record is one line, "id#tag#label#millis". Newlines in the tag become spaces
			// so a record cannot span lines. A failed write is only logged, and the entity stays
			// in the in-memory list.
			stream.write((entity.getEffectiveId() + "#" + entity.getTag().trim().replace('\n', ' ') + "#" + entity.getChangeLabel() + "#" + entity.getUpdateTime().getTimeInMillis() + "\n").getBytes());
			stream.close();
		} catch (IOException ex) {
			AppLogger.logWarnException(ex);
		}

	}

	/**
	 * Code 2 is the success signal that every load path sends. A null receiver is skipped.
	 */
	static void notifySuccess(ResultReceiver recv) {
		if (recv != null) recv.send(2, null);
	}

	/**
	 * This checks only whether a progress dialog is showing. If one is, the
	 * receiver gets -1 and the caller must skip its request, so edits are refused during load or
	 * sync.
	 */
	private static boolean failIfBusy(ResultReceiver recv) {
		if (AppUtils.isProgressShowing()) {
			if (recv != null) recv.send(-1, null);

			return true;
		} else return false;
	}

	/**
	 * The terms are cleared before the fetch, so until it completes getTerms returns nothing.
	 */
	public static void fetchTerms(ResultReceiver refreshRecv) {
		terms.clear();
		(new FetchTermsTask("terms/", "", refreshRecv)).start();
	}

	/**
	 * Clears the hours, then tries the timetableitems cache. Any IOException or JSONException is
	 * logged and falls through to a server fetch for the current term. Entries parsed before the
	 * error stay in the map.
	 */
	static void loadTimetable(ResultReceiver recv) {
		hours.clear();
		if (!skipCache) {
			try {
				parseTimetable(readCachedJson("timetableitems/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchTimetableTask("timetableitems/", getCurrentTerm().getId(), recv)).start();
	}

	/**
	 * Hours are keyed by id, so a duplicate id keeps the later entry.
	 */
	static void parseTimetable(String json) throws JSONException {
		JSONArray jsonHours = JsonKey.HOURS.readArrayFromString(json);

		for (int i = 0; i < jsonHours.length(); ++i) {
			TimeSlot hour = TimeSlot.fromJson(JsonKey.HOUR.readObjectAt(jsonHours, i));
			hours.put(hour.getId(), hour);
		}

	}

	/**
	 * Follows the same cache-then-server pattern as loadTimetable, for subjects.
	 */
	static void loadSubjects(ResultReceiver recv) {
		subjects.clear();
		if (!skipCache) {
			try {
				parseSubjects(readCachedJson("subjects/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchSubjectsTask("subjects/", getCurrentTerm().getId(), recv)).start();
	}

	static void parseSubjects(String json) throws JSONException {
		JSONArray jsonSubjects = JsonKey.SUBJECTS.readArrayFromString(json);

		for (int i = 0; i < jsonSubjects.length(); ++i) {
			Course subject = new Course(JsonKey.SUBJECT.readObjectAt(jsonSubjects, i));
			subjects.put(subject.getId(), subject);
		}

	}

	/**
	 * Follows the same cache-then-server pattern, for grades.
	 */
	static void loadGrades(ResultReceiver recv) {
		grades.clear();
		if (!skipCache) {
			try {
				parseGrades(readCachedJson("grades/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchGradesTask("grades/", getCurrentTerm().getId(), recv)).start();
	}

	static void parseGrades(String json) throws JSONException {
		JSONArray jsonGrades = JsonKey.GRADES.readArrayFromString(json);

		for (int i = 0; i < jsonGrades.length(); ++i) {
			Grade grade = Grade.fromJson(JsonKey.GRADE.readObjectAt(jsonGrades, i));
			grades.put(grade.getId(), grade);
		}

	}

	/**
	 * Both maps are cleared because one source fills them both.
	 */
	static void loadMarkCategories(ResultReceiver recv) {
		markCategories.clear();
		markTypes.clear();
		if (!skipCache) {
			try {
				parseMarkCategories(readCachedJson("markcategories/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchMarkCategoriesTask("markcategories/", getCurrentTerm().getId(), recv)).start();
	}

	/**
	 * Only mark types with at least one child become categories, and their children go into
	 * markTypes. A type with a null or empty children array is dropped entirely.
	 */
	static void parseMarkCategories(String json) throws JSONException {
		JSONArray jsonMarkTypes = JsonKey.MARK_TYPES.readArrayFromString(json);

		for (int i = 0; i < jsonMarkTypes.length(); ++i) {
			MarkType markType = MarkType.fromJson(JsonKey.MARK_TYPE.readObjectAt(jsonMarkTypes, i));
			if (markType.getChildren() != null && markType.getChildren().length > 0) {
				markCategories.put(markType.getId(), markType);

				for (MarkType markChild : markType.getChildren()) {
					markTypes.put(markChild.getId(), markChild);
				}
			}
		}

	}

	/**
	 * Clearing appointments here also removes events and lessons, so those must be loaded again
	 * after the holidays.
	 */
	static void loadHolidays(ResultReceiver recv) {
		appointments.clear();
		if (!skipCache) {
			try {
				// Holidays come from the termvacations cache and are put into the appointments map
				// under their ids.
				parseHolidays(readCachedJson("termvacations/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchTermVacationsTask("termvacations/", getCurrentTerm().getId(), recv)).start();
	}

	static void parseHolidays(String json) throws JSONException {
		JSONArray jsonHolidays = JsonKey.HOLIDAYS.readArrayFromString(json);

		for (int i = 0; i < jsonHolidays.length(); ++i) {
			SchoolEvent holiday = SchoolEvent.fromHolidayJson(JsonKey.HOLIDAY.readObjectAt(jsonHolidays, i));
			appointments.put(holiday.getId(), holiday);
		}

	}

	/**
	 * Does not clear the map, so events are added beside the holidays and lessons already present.
	 */
	static void loadAppointments(ResultReceiver recv) {
		if (!skipCache) {
			try {
				parseAppointments(readCachedJson("appointments/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchAppointmentsTask("appointments/", getCurrentTerm().getId(), recv)).start();
	}

	/**
	 * Reminders are scheduled only after all events are in the map.
	 */
	static void parseAppointments(String json) throws JSONException {
		JSONArray jsonAppointments = JsonKey.APPOINTMENTS.readArrayFromString(json);

		for (int i = 0; i < jsonAppointments.length(); ++i) {
			SchoolEvent appointment = SchoolEvent.fromEventJson(JsonKey.APPOINTMENT.readObjectAt(jsonAppointments, i));
			appointments.put(appointment.getId(), appointment);
		}

		ReminderScheduler.ensureScheduled();
	}

	/**
	 * A successful cache read marks courses loaded even when parseCourses reports them
	 * unavailable; in that case no success is sent here. Only a read or parse exception leads to
	 * the server fetch.
	 */
	static void loadCourses(ResultReceiver recv) {
		if (!skipCache) {
			try {
				if (parseCourses(readCachedJson("courses/"), recv)) {
					coursesLoaded = true;
					notifySuccess(recv);
				} else {
					coursesLoaded = true;
				}

				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchCoursesTask("courses/", getCurrentTerm().getId(), recv, recv)).start();
	}

	/**
	 * Starts one CompletionRunnable thread per course against a callback expecting three results
	 * per course. For example, 4 courses means 12 results. If it then reports available, one
	 * FinishRunnable per course in the map runs against a callback expecting 4.
	 */
	static boolean parseCourses(String json, ResultReceiver recv) throws JSONException {
		boolean isAvailable = false;

		JSONArray jsonCourses = JsonKey.COURSES.readArrayFromString(json);
		WaitingCallback callback = new WaitingCallback(recv, jsonCourses.length() * 3);

		for (int i = 0; i < jsonCourses.length(); ++i) {
			Lesson course = Lesson.fromJson(JsonKey.COURSE.readObjectAt(jsonCourses, i));
			courses.put(course.getId(), course);
			(new Thread(new CompletionRunnable(course, callback))).start();
		}

		// Busy-waits on the calling thread until the callback stops waiting. No sleep or timeout
		// is involved.
		while (callback.isWaiting()) {} // wait and look for completion

		if (callback.isAvailable()) {
			WaitingCallback finishCallback = new WaitingCallback(recv, jsonCourses.length());

			// Iterates over every course in the map, which includes courses parsed in this call.
			for (Lesson course : (Collection<Lesson>) getCourses()) {
				(new Thread(new FinishRunnable(course, finishCallback))).start();
			}

			while (finishCallback.isWaiting()) {} // wait and look for completion

			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * The cache file for course 12 is courses12.json. The server path adds the current term id
	 * before the course id.
	 */
	static void loadCourseDetails(Lesson course, ResultReceiver recv) {
		if (!skipCache) {
			try {
				parseCourseDetails(course, readCachedJson("courses/" + course.getId()));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchTermCoursesTask("courses/", getCurrentTerm().getId() + "/" + course.getId(), recv, course)).start();
	}

	/**
	 * Both hours and the student list come from the one course object, and the course instance is
	 * filled in place.
	 */
	static void parseCourseDetails(Lesson course, String json) throws JSONException {
		JSONObject jsonCourse = JsonKey.COURSE.readObjectFromString(json);
		course.loadHours(JsonKey.HOURS.readObject(jsonCourse));
		course.loadStudents(JsonKey.STUDENTS.readArray(jsonCourse));
	}

	/**
	 * The server parameter is the course id plus "/full", with no term id, unlike the other course
	 * fetches.
	 */
	static void loadCourseItems(Lesson course, ResultReceiver recv) {
		if (!skipCache) {
			try {
				parseCourseItems(course, readCachedJson("courseitems/" + course.getId()));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchCourseItemsTask("courseitems/", course.getId() + "/full", recv, course)).start();
	}

	/**
	 * Lessons that Lesson2.fromJson returns as null are skipped. Kept ones go both into
	 * appointments and into the course's own lesson list.
	 */
	static void parseCourseItems(Lesson course, String json) throws JSONException {
		JSONArray jsonLessons = JsonKey.LESSONS.readArrayFromString(json);

		for (int i = 0; i < jsonLessons.length(); ++i) {
			Lesson2 lesson = Lesson2.fromJson(course, JsonKey.LESSON.readObjectAt(jsonLessons, i));
			if (lesson != null) {
				appointments.put(lesson.getId(), lesson);
				course.addLesson(lesson);
			}
		}

	}

	/**
	 * Course mark categories are cached per course as markcategories plus the course id.
	 */
	static void loadCourseMarkCategories(Lesson course, ResultReceiver recv) {
		if (!skipCache) {
			try {
				parseCourseMarkTypes(course, readCachedJson("markcategories/" + course.getId()));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchCourseMarkCategoriesTask("markcategories/", getCurrentTerm().getId() + "/" + course.getId(), recv, course)).start();
	}

	static void parseCourseMarkTypes(Lesson course, String json) throws JSONException {
		course.loadWeightings(JsonKey.MARK_TYPES.readArrayFromString(json));
	}

	/**
	 * The fromServer argument, not skipCache, decides whether the cache is tried. The map is
	 * cleared first in both cases.
	 */
	static void loadStudents(boolean fromServer, ResultReceiver recv) {
		Screen.setRefreshPending(true);
		students.clear();
		if (!fromServer) {
			try {
				parseStudents(readCachedJson("students/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new FetchStudentsTask("students/", "", recv)).start();
	}

	/**
	 * Tracks the newest student modification time. If no student carries a later time, for example
	 * with an empty list, it stores 1 so refreshStudents sees a known time and syncs instead of
	 * reloading.
	 */
	static void parseStudents(String json) throws JSONException {
		JSONArray jsonStudents = JsonKey.STUDENTS.readArrayFromString(json);

		for (int i = 0; i < jsonStudents.length(); ++i) {
			JSONObject jsonStudent = JsonKey.STUDENT.readObjectAt(jsonStudents, i);
			long modifiedTime = JsonKey.MODIFIED.readDate(jsonStudent).getTimeInMillis();
			if (modifiedTime > studentsModified) studentsModified = modifiedTime;

			Student student = Student.fromJson(jsonStudent);
			students.put(student.getId(), student);
		}

		if (studentsModified == 0L) studentsModified = 1L;

		studentsLoaded = true;
	}

	/**
	 * Works like loadStudents, for calendar notes.
	 */
	static void loadCalendarNotes(boolean fromServer, ResultReceiver recv) {
		Screen.setRefreshPending(true);
		calendarNotes.clear();
		if (!fromServer) {
			try {
				parseCalendarNotes(readCachedJson("calendarnotes/"));
				notifySuccess(recv);
				return;
			} catch (IOException e) {
				AppLogger.logWarnException(e);
			} catch (JSONException e) {
				AppLogger.logWarnException(e);
			}
		}

		(new CalendarNotesCallback("calendarnotes/", "", recv)).start();
	}

	/**
	 * Works like parseStudents, including the 1L floor for the modification time.
	 */
	static void parseCalendarNotes(String json) throws JSONException {
		JSONArray jsonCalendarNotes = JsonKey.CALENDAR_NOTES.readArrayFromString(json);

		for (int i = 0; i < jsonCalendarNotes.length(); ++i) {
			JSONObject jsonCalendarNote = JsonKey.CALENDAR_NOTE.readObjectAt(jsonCalendarNotes, i);
			long modifiedTime = JsonKey.MODIFIED.readDate(jsonCalendarNote).getTimeInMillis();
			if (modifiedTime > calendarNotesModified) calendarNotesModified = modifiedTime;

			CalendarNote calendarNote = CalendarNote.fromJson(jsonCalendarNote);
			calendarNotes.put(calendarNote.getId(), calendarNote);
		}

		if (calendarNotesModified == 0L) calendarNotesModified = 1L;

		calendarNotesLoaded = true;
	}

	/**
	 * Returns the first element of the results array. An empty array makes getJSONObject throw
	 * JSONException.
	 */
	public static JSONObject getFirstResult(String json) throws JSONException {
		return JsonKey.RESULTS.readArrayFromString(json).getJSONObject(0);
	}

	/**
	 * The URL check runs on the whole response string, and the image is read from the nested
	 * result object. The modification time is replaced, not maxed, and then persisted.
	 */
	static JSONObject updateStudentFromResult(Student student, String json) throws JSONException {
		JSONObject jsonStudent = JsonKey.RESULTS.readArrayFromString(json).getJSONObject(0);
		if (JsonKey.URL.hasKey(json)) {
			student.setImage(JsonKey.URL.readString(JsonKey.RESULT.readObject(jsonStudent)));
			student.normalizeThumbnail();
		}

		studentsModified = JsonKey.MODIFIED.readDate(jsonStudent).getTimeInMillis();
		AppUtils.saveStudentsModified(studentsModified);
		return jsonStudent;
	}

	/**
	 * Replaces and persists the calendar-note modification time from the first result.
	 */
	static JSONObject parseCalendarNotesModified(String json) throws JSONException {
		JSONObject jsonCalendarNotes = JsonKey.RESULTS.readArrayFromString(json).getJSONObject(0);
		calendarNotesModified = JsonKey.MODIFIED.readDate(jsonCalendarNotes).getTimeInMillis();
		AppUtils.saveCalendarNotesModified(calendarNotesModified);
		return jsonCalendarNotes;
	}

	/**
	 * Each edit method checks failIfBusy first. A refused edit sends -1 and starts no request.
	 */
	public static void createAppointment(SchoolEvent appointment, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceAddCallback(appointment, "appointments/", false, recv, appointment)).executeAsync(new String[]{appointment.serialize()});
		}
	}

	public static void updateAppointment(SchoolEvent appointment, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceEditCallback(appointment, "appointments/", recv, appointment)).executeAsync(new String[]{appointment.serializeNew()});
		}
	}

	public static void deleteAppointment(SchoolEvent appointment, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceRemoveCallback(appointment, "appointments/", false, recv, appointment)).executeAsync(new String[]{appointment.serializeExisting()});
		}
	}

	// Only private, school and anniversary appointments are written to the cache file
	static void saveAppointments() {
		// Holidays and lessons share this map but come from the termvacations and courseitems
		// caches, so writing them here would duplicate them.
		JSONArray jsonAppointments = new JSONArray();

		for (SchoolEvent appointment : (Collection<SchoolEvent>) appointments.values()) {
			switch (appointment.getType()) {
				case PRIVATE:
				case SCHOOL:
				case ANNIVERSARY:
					jsonAppointments.put(JsonKey.APPOINTMENT.createJson(appointment.toEventJson()));
					break;
				default:
					break;
			}
		}

		writeCachedJson("appointments/", JsonKey.APPOINTMENTS.createJson(jsonAppointments).toString());
	}

	public static void createStudent(Student student, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new LessonAddCallback(student, "students/", false, recv, student)).executeAsync(new String[]{student.toRequestString()});
		}
	}

	public static void updateStudent(Student student, ResultReceiver recv, Context context) {
		if (!failIfBusy(recv)) {
			(new LessonEditCallback(student, "students/", recv, student, context)).executeAsync(new String[]{student.toStudentsRequest()});
		}
	}

	/**
	 * The caller's receiver is wrapped in a RefreshResultReceiver before the removal request runs.
	 */
	public static void deleteStudent(Student student, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new LessonRemoveCallback(student, "students/", false, new RefreshResultReceiver(recv), student)).executeAsync(new String[]{student.toKeysRequest()});
		}
	}

	/**
	 * Writes every student in the map to the students cache file in the background.
	 */
	static void saveStudents() {
		JSONArray jsonStudents = new JSONArray();

		for (Student student : students.values()) {
			jsonStudents.put(JsonKey.STUDENT.createJson(student.toSyncJson()));
		}

		writeCachedJson("students/", JsonKey.STUDENTS.createJson(jsonStudents).toString());
	}

	public static void createCalendarNote(CalendarNote calendarNote, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new ExamAddCallback(calendarNote, "calendarnotes/", false, recv, calendarNote)).executeAsync(new String[]{calendarNote.toRequestString()});
		}
	}

	public static void updateCalendarNote(CalendarNote calendarNote, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new ExamEditCallback(calendarNote, "calendarnotes/", recv, calendarNote)).executeAsync(new String[]{calendarNote.toNotesRequest()});
		}
	}

	public static void deleteCalendarNote(CalendarNote calendarNote, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new ExamRemoveCallback(calendarNote, "calendarnotes/", false, recv, calendarNote)).executeAsync(new String[]{calendarNote.toKeysRequest()});
		}
	}

	static void saveCalendarNotes() {
		JSONArray jsonCalendarNotes = new JSONArray();

		for (CalendarNote calendarNote : (Collection<CalendarNote>) calendarNotes.values()) {
			jsonCalendarNotes.put(JsonKey.CALENDAR_NOTE.createJson(calendarNote.toModifiedJson()));
		}

		writeCachedJson("calendarnotes/", JsonKey.CALENDAR_NOTES.createJson(jsonCalendarNotes).toString());
	}

	/**
	 * The student-to-course request goes to "courses/" with a body built for that course.
	 */
	public static void addStudentToCourse(Student student, Lesson course, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new ExamAbsenceAddCallback(course, "courses/", true, recv, course, student)).executeAsync(new String[]{student.buildAddRequest(course)});
		}
	}

	public static void removeStudentFromCourse(Student student, Lesson course, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new ExamAbsenceRemoveCallback(course, "courses/", true, recv, course, student)).executeAsync(new String[]{student.buildRemoveRequest(course)});
		}
	}

	/**
	 * Writes to the per-course file that loadCourseDetails reads, courses plus the id.
	 */
	static void saveCourse(Lesson course) {
		writeCachedJson("courses/" + course.getId(), course.toJson().toString());
	}

	/**
	 * Creating a lesson uses the same request path as saving one.
	 */
	public static void createLesson(Lesson2 lesson, ResultReceiver recv) {
		saveLesson(lesson, recv);
	}

	public static void saveLesson(Lesson2 lesson, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new LessonResultCallback(lesson, "courseitems/", recv, lesson)).executeAsync(new String[]{lesson.serializeNew()});
		}
	}

	public static void updateLesson(Lesson2 lesson, ResultReceiver recv) {
		// Replaces the first two detail values with empty strings and resets the room to the
		// course's room before saving.
		lesson.setDetails("", "", lesson.getCourse().getRoom());
		saveLesson(lesson, recv);
	}

	public static void saveMarks(Lesson2 lesson, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new MarkSyncTask(lesson, "courseitems/", recv, lesson)).executeAsync(new String[]{lesson.marksJsonString()});
		}
	}

	/**
	 * When there are no absences to send, success is signalled at once, without the busy check or
	 * a request.
	 */
	public static void saveAbsences(Lesson2 lesson, ResultReceiver recv) {
		String absences = lesson.absencesJsonString();
		if (absences == null) notifySuccess(recv);
		else if (!failIfBusy(recv)) {
			(new AbsenceSyncTask(lesson, "courseitems/", recv, lesson)).executeAsync(new String[]{absences});
		}
	}

	/**
	 * Linear scan comparing each entity's id with the given id. It returns the map key of the
	 * first match, or null if none matches. Every value must be an Entity.
	 */
	static String findKeyByValue(String id, Map items) {
		for (Map.Entry item : (Set<Map.Entry>) items.entrySet()) {
			if (((Entity) item.getValue()).getId().equals(id)) return (String) item.getKey();
		}

		return null;
	}

	public static void createAbsence(Absence absence, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceCreateTask(absence.getLesson(), "courseitems/", true, recv, absence)).executeAsync(new String[]{absence.toAddString()});
		}
	}

	public static void updateAbsence(Absence absence, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceRegisterTask(absence.getLesson(), "courseitems/", recv, absence)).executeAsync(new String[]{absence.toEditString()});
		}
	}

	public static void deleteAbsence(Absence absence, ResultReceiver recv) {
		if (!failIfBusy(recv)) {
			(new AbsenceRemoveTask(absence.getLesson(), "courseitems/", true, recv, absence)).executeAsync(new String[]{absence.toRemoveString()});
		}
	}

	/**
	 * Keeps the appointments map, the course's lesson list and the courseitems cache file in step.
	 */
	static void addLesson(Lesson2 lesson) {
		appointments.put(lesson.getId(), lesson);
		Lesson course = lesson.getCourse();
		course.addLesson(lesson);
		saveCourseLessons(course);
	}

	/**
	 * Rewrites the course's whole lesson cache from its current lesson list.
	 */
	static void saveCourseLessons(Lesson course) {
		JSONArray jsonLessons = new JSONArray();

		for (Lesson2 lesson : course.getLessons()) {
			jsonLessons.put(lesson.toEventJson());
		}

		writeCachedJson("courseitems/" + course.getId(), JsonKey.LESSONS.createJson(jsonLessons).toString());
	}

	public static JSONObject buildSyncRequest() {
		return JsonKey.POST_MODIFIED.putValue(new JSONObject(), buildSyncParams());
	}

	/**
	 * Timestamps of 100000 ms or less are sent as 0. For example, the floor value 1 becomes the
	 * formatted 0, which asks the server for everything.
	 */
	public static JSONObject buildSyncParams() {
		JSONObject postData = new JSONObject();
		JsonKey.DATE.putValue(postData, AppUtils.formatTimestamp(newDataTime > 100000L ? newDataTime : 0L));
		JsonKey.TERM_ID.putValue(postData, getCurrentTerm().getId());
		return postData;
	}

	/**
	 * Removes both queue files and the in-memory pending list together.
	 */
	public static void deleteCachedFiles() {
		AppUtils.getAppContext().deleteFile("request_queue.data");
		AppUtils.getAppContext().deleteFile("pending_objects.data");
		pendingObjects.clear();
	}

	/**
	 * Because && binds tighter than ||, the current-term check applies only to the courses clause.
	 * With terms, students and notes loaded, courses not loaded and no current term, the result is
	 * false.
	 */
	public static boolean needsReload() {
		return terms.isEmpty() || !studentsLoaded || !calendarNotesLoaded || !coursesLoaded && getCurrentTerm() != null;
	}
}
