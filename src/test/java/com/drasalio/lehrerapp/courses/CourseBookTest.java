/*
 * Robolectric tests that drive the course book screens through a logged-in app and a local test
 * server held in `server`. Each test reaches its screen through chained helpers: openCourse
 * searches the schedule, openLessons and openAttendance go one level deeper, and openLesson opens
 * one lesson. Each test then checks both the screen shown and the server's JSON. The helpers
 * flatten lists into single strings, so one assertEquals compares a whole screen. The server's
 * JSON is only read or changed while holding its monitor. upAndTurnDuringASync holds that monitor
 * across a sync, so screens are built and the device is turned before the sync's data arrives.
 */
package com.drasalio.lehrerapp.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.MenuSection;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.students.EditAbsenceScreen;
import com.drasalio.lehrerapp.students.StudentAbsencesScreen;
import com.drasalio.lehrerapp.students.StudentDetailsScreen;
import com.drasalio.lehrerapp.students.StudentMarksScreen;
import com.drasalio.lehrerapp.students.StudentMarksScreen2;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.Switch;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseBookTest extends AppTestBase {

	@Test
	public void scheduleGroupsCoursesBySubjectOrGrade() throws Exception {
		// A second course of Mathematik, in grade 9a like the Deutsch course.
		synchronized (server) {
			// The course is added before startLoggedIn, so the first load already contains it; it
			// has no students, which is why it shows as "0 Schüler" below.
			server.state().getJSONArray("courses").put(new JSONObject().put("id", "24").put("term_id", "1")
					.put("subject_id", "1").put("grade_id", "2").put("room", "A01").put("color", ""));
		}
		startLoggedIn();
		openSection(MenuSection.SCHEDULE);
		// Subject grouping is the default. Group titles come out in text order, and within a group
		// the courses are ordered by name.
		assertEquals("Nach Fach", text(R.id.TvScheduleSort));
		assertEquals("Deutsch: Deutsch 9a (3 Schüler) | Mathematik: Mathematik 7b (4 Schüler), Mathematik 9a (0 Schüler)"
				+ " | Physik: Physik 10c (2 Schüler)", groups());
		// Tapping the sort row switches to grouping by grade. "10c" sorts before "7b" and "9a"
		// because titles compare as text, not as numbers.
		click(R.id.LlScheduleSort);
		assertEquals("Nach Klasse", text(R.id.TvScheduleSort));
		assertEquals("10c: Physik 10c (2 Schüler) | 7b: Mathematik 7b (4 Schüler)"
				+ " | 9a: Deutsch 9a (3 Schüler), Mathematik 9a (0 Schüler)", groups());
	}

	@Test
	public void courseShowsRoomTimesAndStudentsAndLeadsOn() {
		startLoggedIn();
		openCourse("Mathematik 7b");
		assertTrue(shownScreen() instanceof CourseDetailsScreen);
		assertEquals("B12", text(R.id.TvCourseRoom));
		assertEquals("(4)", text(R.id.TvStudentCount));
		LinearLayout times = (LinearLayout) activity.findViewById(R.id.LlCourseTimes);
		// Four weekly hours give three rows, because the two Monday hours share one row.
		assertEquals(3, times.getChildCount());
		String[] hours = {"Montag 1. Stunde, 2. Stunde", "Mittwoch 3. Stunde", "Freitag 4. Stunde"};
		for (int i = 0; i < hours.length; i++)
			assertEquals(hours[i], ((TextView) times.getChildAt(i).findViewById(R.id.TvCourseWeekday)).getText() + " "
					+ ((TextView) times.getChildAt(i).findViewById(R.id.TvCourseHours)).getText());
		int[] links = {R.id.TvCourseLessons, R.id.TvCourseAttendance, R.id.TvCourseMarks};
		Class<?>[] screens = {LessonsScreen.class, AttendanceScreen.class, MarkOverviewScreen.class};
		// Each link opens its screen, and going back must land on the course details again; idle()
		// lets the back navigation finish before the check.
		for (int i = 0; i < links.length; i++) {
			click(links[i]);
			assertTrue(screens[i].isInstance(shownScreen()));
			activity.onBackPressed();
			idle();
			assertTrue(shownScreen() instanceof CourseDetailsScreen);
		}
	}

	@Test
	public void lessonsListScrollsToTodayOrNextAndStepsThroughLessons() {
		startLoggedIn();
		ListView list = openLessons("Mathematik 7b");
		// Lessons are found by id rather than by position, and the "Stunde n" label is the list
		// position plus one.
		int i502 = indexOf(list, "502");
		assertEquals("Stunde " + (i502 + 1) + " | Klassenarbeit Nr. 2 | Mi. 09.12.2026 - 3. Stunde", row(list, i502));
		assertEquals("Stunde " + (i502 + 2) + " | Noch nicht geplant | Fr. 11.12.2026 - 4. Stunde", row(list, i502 + 1));
		// Scrolled to the first lesson of today, or else to the first that has not ended; after
		// the term's last lesson the list stays at its top.
		Calendar now = Calendar.getInstance();
		// The loop stops at the first lesson that is either today or has not yet ended; at equals
		// getCount() when every lesson is over.
		int at = 0;
		Lesson2 lesson;
		while (at < list.getCount() && !AppUtils.isSameDay((lesson = (Lesson2) list.getAdapter().getItem(at)).getStart(), now) && !lesson.getEnd().after(now))
			at++;
		// This holds only while lesson 503 is neither today nor still running, so the scroll
		// target lies after it.
		assertTrue(at > indexOf(list, "503"));
		// When no lesson qualifies, the expected selection falls back to position 0, the top of
		// the list.
		assertEquals(at < list.getCount() ? at : 0, list.getSelectedItemPosition());

		// A null view is enough, because the list's item click listener only uses the position.
		list.performItemClick(null, i502, 0);
		idle();
		assertTrue(shownScreen() instanceof LessonScreen);
		assertEquals("Mathematik 7b | Mi. 09.12.2026 - 3. Stunde | Klassenarbeit Nr. 2 | Brüche und Dezimalzahlen | B12 | files GONE", lessonShown());
		click(R.id.IbLessonPrevious);
		// Previous follows list order, so unplanned lessons are visited too; their content view
		// and their files view are hidden.
		assertEquals("Mathematik 7b | Mo. 07.12.2026 - 2. Stunde | Noch nicht geplant | GONE | B12 | files GONE", lessonShown());
		click(R.id.IbLessonPrevious);
		assertEquals("Mathematik 7b | Mo. 07.12.2026 - 1. Stunde | Bruchrechnung | Einführung, Aufgaben S. 42 | B12 | files VISIBLE", lessonShown());
		// Starting from 501, the four Next taps pass the unplanned Monday second hour, then 502,
		// then the unplanned Friday lesson, and end on 503.
		for (int i = 0; i < 4; i++)
			click(R.id.IbLessonNext);
		// C03 differs from the course room B12, so a lesson's own room is what the screen shows.
		assertEquals("Mathematik 7b | Mo. 14.12.2026 - 1. Stunde | Dezimalzahlen | GONE | C03 | files VISIBLE", lessonShown());
	}

	@Test
	public void editLessonRefusesAnEmptyTitleAndSendsTheChanges() throws Exception {
		startLoggedIn();
		openLesson("Mathematik 7b", "503");
		clickMenu(R.id.action_edit);
		assertTrue(shownScreen() instanceof LessonEditScreen);
		assertEquals("Dezimalzahlen", text(R.id.EtLessonName));
		// Clearing the title must stop the save: the toast appears, the edit screen stays and
		// nothing is sent.
		type(R.id.EtLessonName, "");
		clickMenu(R.id.action_save);
		assertEquals(activity.getString(R.string.toast_invalid_name), ShadowToast.getTextOfLatestToast());
		assertTrue(shownScreen() instanceof LessonEditScreen);
		type(R.id.EtLessonName, "Runden");
		type(R.id.EtLessonContent, "Aufgaben S. 50");
		type(R.id.EtLessonRoom, "C04");
		clickMenu(R.id.action_save);
		// Saving is asynchronous, so the test polls until the lesson screen returns before reading
		// the server.
		waitUntil("back on the lesson", () -> shownScreen() instanceof LessonScreen);
		assertEquals("Runden | Aufgaben S. 50 | C04", serverLesson("503", "title", "description", "room"));
		assertEquals("Mathematik 7b | Mo. 14.12.2026 - 1. Stunde | Runden | Aufgaben S. 50 | C04 | files VISIBLE", lessonShown());
	}

	@Test
	public void addLessonPlansTheEarliestUnplannedLesson() throws Exception {
		startLoggedIn();
		ListView list = openLessons("Physik 10c");
		// Item 0 is the earliest listed lesson; the add action is expected to pick it, which holds
		// while the course's first lesson is unplanned.
		Lesson2 first = (Lesson2) list.getAdapter().getItem(0);
		clickMenu(R.id.action_add_lesson);
		assertTrue(shownScreen() instanceof LessonEditScreen);
		assertEquals(first.getDisplayTitle(), text(R.id.TvLessonDate));
		type(R.id.EtLessonName, "Einführung");
		clickMenu(R.id.action_save);
		waitUntil("saved", () -> !(shownScreen() instanceof LessonEditScreen));
		// Only the title was typed, so the description reaches the server as an empty string.
		assertEquals("Einführung | ", serverLesson(first.getId(), "title", "description"));
	}

	@Test
	public void removeLessonUnplansIt() throws Exception {
		startLoggedIn();
		openLesson("Mathematik 7b", "503");
		clickMenu(R.id.action_remove);
		// The wait polls the server until the title is cleared, because removal is sent in the
		// background.
		waitUntil("un-planned", () -> serverLesson("503", "title").isEmpty());
		// Removing clears the title and description but keeps the room.
		assertEquals(" |  | B12", serverLesson("503", "title", "description", "room"));
		waitUntil("left the lesson", () -> shownScreen() instanceof LessonsScreen);
	}

	@Test
	public void fileTapHandsItsUrlToAViewer() {
		startLoggedIn();
		openLesson("Mathematik 7b", "501");
		click(R.id.TvFiles);
		assertTrue(shownScreen() instanceof FilesScreen);
		ListView files = (ListView) activity.findViewById(R.id.LvFiles);
		// Lesson 501 carries exactly one file; its size is shown in kilobytes.
		assertEquals(1, files.getAdapter().getCount());
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("Arbeitsblatt Brüche.pdf", ((TextView) row.findViewById(R.id.TvName)).getText().toString());
		assertEquals("Größe (KB): 24", ((TextView) row.findViewById(R.id.TvSize)).getText().toString());
		files.performItemClick(row, 0, 0);
		// Robolectric records the started activity rather than launching it, so the viewer intent
		// can be inspected here.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The user's upload folder (user 42) and the file's name.
		assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith("/user_upload/42/ab_brueche.pdf"));
	}

	@Test
	public void attendanceSendsSwitchedOnStudentsAndSwitchingOffOpensTheAbsence() throws Exception {
		startLoggedIn();
		ListView list = openAttendance("Mathematik 7b", "501");
		// Rows are ordered by surname; Schulz starts off.
		assertEquals("Becker, Jonas on, Meyer, Anna on, Müller, Lena on, Schulz, Ben off", attendance(list));
		// Switching Schulz on and saving is expected to empty the lesson's absences on the server.
		attendanceSwitch(list, 3).performClick();
		clickMenu(R.id.action_save);
		// appIdle() is also awaited so the local model has taken the server's answer before it is
		// checked.
		waitUntil("absence removed on the server", () -> serverLesson("501", "StudentAbsences").equals("[]") && appIdle());
		assertTrue(ModelRepository.getLesson("501").getAbsences().isEmpty());

		// Switching a student off does not wait for a save; it opens the absence editor at once.
		attendanceSwitch(list, 1).performClick();
		idle();
		Screen absence = shownScreen();
		assertTrue(absence instanceof EditAbsenceScreen);
		// The arguments carry the lesson id and the student id, so position 1 (Meyer) is student
		// 51.
		assertEquals("501 51", absence.getArguments().getString("data1") + " " + absence.getArguments().getString("data2"));
	}

	@Test
	public void markOverviewShowsWeightedAverages() {
		startLoggedIn();
		openCourse("Mathematik 7b");
		click(R.id.TvCourseMarks);
		ListView list = (ListView) activity.findViewById(R.id.LvMarks);
		StringBuilder rows = new StringBuilder();
		// The loop stops one short of the wrapping adapter's count, while row() reads the wrapped
		// adapter, so only student rows are read.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			rows.append(i > 0 ? ", " : "").append(((TextView) row(list, i, R.id.TvName)).getText()).append(" ")
					.append(((TextView) row(list, i, R.id.TvAverage)).getText());
		// Averages use a comma as decimal separator and drop trailing zeros, e.g. "4", "3,2" and
		// "1,83".
		assertEquals("Becker, Jonas 4, Meyer, Anna 2, Müller, Lena 3,2, Schulz, Ben 1,83", rows.toString());
	}

	@Test
	public void marksForALessonAreSent() throws Exception {
		startLoggedIn();
		openLesson("Mathematik 7b", "502");
		click(R.id.TvMarks);
		assertTrue(shownScreen() instanceof MarksScreen);
		ListView list = (ListView) activity.findViewById(R.id.LvMarks);
		// Coming from lesson 502, the spinners are expected to preselect that lesson, mark type 1
		// and sub-type 11.
		assertEquals("502 1 11", selected(R.id.SMarksLessons) + " " + selected(R.id.SMarkTypes) + " " + selected(R.id.SMarkSubTypes));
		assertEquals("Becker, Jonas 4, Meyer, Anna 2, Müller, Lena 3, Schulz, Ben 1,5", marks(list));
		// A suffix shifts a mark by a third: "2+" becomes 1.6667 and "1-" becomes 1.3333, as the
		// server values below show.
		markField(list, 0).setText("2+");
		// Emptying a field removes that student's mark; here that is Müller, student 53.
		markField(list, 2).setText("");
		Spinner subTypes = (Spinner) activity.findViewById(R.id.SMarkSubTypes);
		// Switching the sub-type must keep the edits made under 11; they are still sent with the
		// save below.
		subTypes.setSelection(indexOf(subTypes, "12"));
		idle();
		// Sub-type 12 has no marks yet in this lesson, so every field is empty.
		assertEquals("Becker, Jonas , Meyer, Anna , Müller, Lena , Schulz, Ben ", marks(list));
		markField(list, 1).setText("1-");
		clickMenu(R.id.action_save);
		// Read against the rows: Becker is 54 with 1.67, Meyer 51 keeps 2 and gains 1.33 under 12,
		// Schulz 52 keeps 1.5, and 53#11 is gone.
		waitUntil("marks on the server", () -> serverMarks("502").equals(
				"[51#11=2, 51#12=1,3333333333333333, 52#11=1,5, 54#11=1,6666666666666667]"));
		// Saved marks take the server's ids, the removed one leaves the lesson, and the course's
		// averages follow once the save has ended.
		waitUntil("lesson saved", () -> !ModelRepository.getLesson("502").getMarks().containsKey("11#53") && appIdle());
		// Local mark keys run "category#student", the reverse of serverMarks; after the save the
		// new mark is no longer local.
		assertFalse(ModelRepository.getLesson("502").getMarks().get("12#51").isLocal());
		Lesson course = ModelRepository.getCourse("21");
		// These averages are only checked after appIdle(), because the course's averages follow
		// only once the save has ended.
		assertEquals("1,67 1,87", AppUtils.formatDecimal(course.getAverage(ModelRepository.getStudent("54")))
				+ " " + AppUtils.formatDecimal(course.getAverage(ModelRepository.getStudent("51"))));
	}

	@Test
	public void markRowOpensTheStudentsMarksForTheLesson() {
		startLoggedIn();
		openLesson("Mathematik 7b", "502");
		click(R.id.TvMarks);
		ListView list = (ListView) activity.findViewById(R.id.LvMarks);
		// The row's own click listener, as a tap on it.
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performClick();
		idle();
		Screen marks = shownScreen();
		assertTrue(marks instanceof StudentMarksScreen);
		Bundle data = marks.getArguments();
		// The arguments are lesson, student and the selected mark type.
		assertEquals("502 51 1", data.getString("data1") + " " + data.getString("data2") + " " + data.getString("data3"));
	}

	@Test
	public void studentScreensShownUpDuringASyncSurviveTurningTheDevice() throws Exception {
		startLoggedIn();
		// Switching Meyer off opens the absence editor, the starting point for going up.
		attendanceSwitch(openAttendance("Mathematik 7b", "501"), 1).performClick();
		idle();
		// Going up from the absence editor during a sync must leave the student's absences showing
		// after the rotation.
		upAndTurnDuringASync();
		assertTrue(shownScreen() instanceof StudentAbsencesScreen);
		waitUntil("absences loaded", () -> "Anna Meyer".equals(text(R.id.TvName)));
		// A second up from the absences reaches the student details, again during a sync and a
		// rotation.
		upAndTurnDuringASync();
		assertTrue(shownScreen() instanceof StudentDetailsScreen);

		openLesson("Mathematik 7b", "502");
		click(R.id.TvMarks);
		ListView list = (ListView) activity.findViewById(R.id.LvMarks);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performClick();
		idle();
		// Going up from the student's marks for a lesson must show StudentMarksScreen2 after the
		// rotation.
		upAndTurnDuringASync();
		assertTrue(shownScreen() instanceof StudentMarksScreen2);
		waitUntil("marks loaded", () -> "Anna Meyer".equals(text(R.id.TvName)));
	}

	/**
	 * Syncs a change from the menu and goes up while the server holds the sync, so the parent is
	 * shown before it can load, and turns the device then; the sync's end loads it.
	 */
	private void upAndTurnDuringASync() throws Exception {
		synchronized (server) {
			// Changing the stamp gives the sync a change to fetch while the lock keeps the server
			// from answering.
			serverItem("students", "51").put("modified", server.stamp());
			// The progress check shows the sync is still running when the back press happens.
			clickMenu(R.id.action_sync);
			assertTrue(AppUtils.isProgressShowing());
			activity.onBackPressed();
			idle();
			// The turned configuration is based on the current one, so the flip is a real change
			// whatever orientation the test starts in.
			Configuration turned = new Configuration(activity.getResources().getConfiguration());
			turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
					? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
			// The configuration change is made while the sync is still held, so the recreated
			// screen must load from the sync's end.
			controller.configurationChange(turned);
			idle();
		}
		// This wait runs outside the synchronized block, so the server can answer and the sync can
		// finish.
		waitUntil("sync ended", () -> !AppUtils.isProgressShowing());
	}

	private static int indexOf(AdapterView<?> view, String id) {
		// The scan compares Entity ids, so every item in the adapter must be an Entity.
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (id.equals(((Entity) view.getAdapter().getItem(i)).getId()))
				return i;
		// A missing id fails with its name instead of returning -1, which would quietly select a
		// wrong position.
		throw new AssertionError("no item " + id);
	}

	private String selected(int spinnerId) {
		// This assumes the spinner's selected item is an Entity; with nothing selected the cast
		// target is null.
		return ((Entity) ((Spinner) activity.findViewById(spinnerId)).getSelectedItem()).getId();
	}

	private static View row(ListView list, int position, int id) {
		// The wrapped adapter is used so positions count student rows only; each call builds a new
		// row view with a null convertView.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list).findViewById(id);
	}

	private static Switch attendanceSwitch(ListView list, int position) {
		return (Switch) row(list, position, R.id.SAttended);
	}

	private static EditText markField(ListView list, int position) {
		return (EditText) row(list, position, R.id.EtMark);
	}

	/** The attendance rows as "name on|off, …". */
	private static String attendance(ListView list) {
		StringBuilder out = new StringBuilder();
		// The last position of the wrapping adapter is skipped, as in the marks helpers.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			out.append(i > 0 ? ", " : "").append(((TextView) row(list, i, R.id.TvName)).getText())
					.append(attendanceSwitch(list, i).isChecked() ? " on" : " off");
		return out.toString();
	}

	/** The mark rows as "name value, …". */
	private static String marks(ListView list) {
		StringBuilder out = new StringBuilder();
		// markField builds a fresh row for each position, so the text read is the adapter's
		// current value for that student.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			out.append(i > 0 ? ", " : "").append(((TextView) row(list, i, R.id.TvName)).getText())
					.append(" ").append(markField(list, i).getText());
		return out.toString();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The marks of a lesson on the server as sorted "student#category=mark". */
	private String serverMarks(String lessonId) {
		synchronized (server) {
			// Marks are read from the lesson's item in the server's "courseitems".
			JSONArray marks = serverItem("courseitems", lessonId).optJSONArray("StudentMarks");
			// The TreeSet sorts the entries and drops duplicates, so the order the server stores
			// them in never matters.
			Set<String> out = new TreeSet<>();
			for (int i = 0; i < marks.length(); i++)
				out.add(marks.optJSONObject(i).optString("student_id") + "#" + marks.optJSONObject(i).optString("mark_category_id")
						+ "=" + marks.optJSONObject(i).optString("mark"));
			return out.toString();
		}
	}

	/** Fields of a lesson as the server holds it, joined by " | ". */
	private String serverLesson(String id, String... keys) {
		synchronized (server) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < keys.length; i++)
				out.append(i > 0 ? " | " : "").append(serverItem("courseitems", id).optString(keys[i]));
			return out.toString();
		}
	}

	/** A lesson row as "number | title | date". */
	private static String row(ListView list, int position) {
		// Unlike the three-argument row(), this one reads the list's own adapter directly.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.TvLessonTime)).getText() + " | " + ((TextView) row.findViewById(R.id.TvLessonName)).getText()
				+ " | " + ((TextView) row.findViewById(R.id.TvLessonDate)).getText();
	}

	/** LessonScreen's views as "course | date | title | content or GONE | room | files shown". */
	private String lessonShown() {
		View content = activity.findViewById(R.id.TvLessonContent);
		// Visibility is checked first, so hidden content shows as GONE whatever text the view
		// still holds.
		return text(R.id.TvCourseName) + " | " + text(R.id.TvLessonDate) + " | " + text(R.id.TvLessonName) + " | "
				+ (content.getVisibility() == View.GONE ? "GONE" : text(R.id.TvLessonContent)) + " | " + text(R.id.TvLessonRoom)
				+ " | files " + (activity.findViewById(R.id.TvFiles).getVisibility() == View.GONE ? "GONE" : "VISIBLE");
	}

	/** Opens a course's lessons and returns their list. */
	private ListView openLessons(String course) {
		openCourse(course);
		click(R.id.TvCourseLessons);
		return (ListView) activity.findViewById(R.id.LvLessons);
	}

	/** Opens one lesson of a course from the course's lesson list. */
	private void openLesson(String course, String id) {
		ListView list = openLessons(course);
		// indexOf fails fast when the lesson id is not in the course.
		list.performItemClick(null, indexOf(list, id), 0);
		idle();
	}

	/** Opens a course's attendance for one of its lessons and returns the list. */
	private ListView openAttendance(String course, String lessonId) {
		openCourse(course);
		click(R.id.TvCourseAttendance);
		Spinner lessons = (Spinner) activity.findViewById(R.id.SAttendanceLessons);
		// Selecting a lesson reloads the attendance rows, and idle() lets that reload finish
		// before the list is returned.
		lessons.setSelection(indexOf(lessons, lessonId));
		// Waits for that reload to finish before the list is returned.
		idle();
		return (ListView) activity.findViewById(R.id.LvAttendance);
	}

	/** Opens the course book and taps a course. */
	private void openCourse(String name) {
		openSection(MenuSection.SCHEDULE);
		ListView list = (ListView) activity.findViewById(R.id.LvSchedule);
		// The search walks each schedule group and then the course views inside it, and clicks the
		// first name that matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinearLayout courses = (LinearLayout) list.getAdapter().getView(i, null, list).findViewById(R.id.LlCourses);
			for (int j = 0; j < courses.getChildCount(); j++) {
				// The match is exact against the course name shown in the row.
				if (name.equals(((TextView) courses.getChildAt(j).findViewById(R.id.TvCourseName)).getText().toString())) {
					courses.getChildAt(j).performClick();
					idle();
					return;
				}
			}
		}
		// The failure message lists the schedule's groups, to show which courses were on offer.
		throw new AssertionError("no course " + name + " in " + groups());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The schedule's groups as "title: course (count), …", separated by " | ". */
	private String groups() {
		ListView list = (ListView) activity.findViewById(R.id.LvSchedule);
		StringBuilder out = new StringBuilder();
		// Rows come out in the schedule's current grouping, so the result depends on the chosen
		// sort.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(i > 0 ? " | " : "").append(((TextView) row.findViewById(R.id.TvCoursesTitle)).getText()).append(":");
			LinearLayout courses = (LinearLayout) row.findViewById(R.id.LlCourses);
			for (int j = 0; j < courses.getChildCount(); j++) {
				View course = courses.getChildAt(j);
				out.append(j > 0 ? ", " : " ").append(((TextView) course.findViewById(R.id.TvCourseName)).getText())
						.append(" (").append(((TextView) course.findViewById(R.id.TvStudentCount)).getText()).append(")");
			}
		}
		return out.toString();
	}
}
