/*
 * Drives the students screens as a user would, through StudentsTestBase's helpers: each test opens
 * the list or one student, acts through views, menus and dialogs, waits with waitUntil for loading
 * and saving to settle, then checks both the screen and the server's state. Server state is read
 * and changed only inside synchronized (server), as the server's state() asks, so a check never
 * sees a change half applied. The expected strings follow from the sample data: Anna Meyer is
 * student 51, Ben Schulz 52, Lena Müller 53, Mia Hoffmann 55 and Paul Wagner 56.
 */
package com.drasalio.lehrerapp.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The students section's jobs, each the way a user goes, on the stand-in server's data. */
public class StudentsTest extends StudentsTestBase {

	/**
	 * rows() gives headings by their letter or course and students as "Last, First", so the joined
	 * string reads "Becker, Jonas" as if it were two items; 6 letter headings and 8 students make
	 * the 14 rows.
	 */
	@Test
	public void listsByNameWithLettersFiltersAndGroupsByCourse() {
		openStudents();
		assertEquals("[B, Becker, Jonas, H, Hoffmann, Mia, K, Krüger, Sophie, M, Meyer, Anna, Müller, Lena, "
				+ "S, Schmidt, Noah, Schulz, Ben, W, Wagner, Paul]", rows().toString());
		// The label is kept so the switch to course order can be proven by the label changing,
		// without naming either label's text.
		String byName = text(R.id.TvStudentsSort);
		// Without a photo a row shows the gender's picture.
		assertEquals(R.drawable.img_female, portraitRes(rows().indexOf("Meyer, Anna")));
		assertEquals(R.drawable.img_male, portraitRes(rows().indexOf("Becker, Jonas")));
		assertEquals(R.drawable.img_nogender, portraitRes(rows().indexOf("Schmidt, Noah")));

		// Typed in capitals, the filter still finds Müller, so case does not matter; the letter
		// heading of the match stays.
		type(R.id.EtFilter, "MÜ");
		// The filtered list is polled rather than read at once; its 2 rows are heading M and Lena.
		waitUntil("filtered", () -> rows().size() == 2);
		assertEquals("[M, Müller, Lena]", rows().toString());

		// Tapping the sort row switches to grouping by course; the filter stays, so only Lena's
		// course heading is left.
		click(R.id.LlStudentsSort);
		waitUntil("by course", () -> !rows().isEmpty());
		assertTrue(!byName.equals(text(R.id.TvStudentsSort)));
		assertEquals("[Mathematik 7b, Müller, Lena]", rows().toString());
		type(R.id.EtFilter, "");
		// In course order the headings are course names and a student appears under each of their
		// courses (Mia is in courses 22 and 23), so the count, 12, does not match the name order's
		// 14.
		waitUntil("all courses", () -> rows().size() == 12);
		assertEquals("Hoffmann, Mia", rows().get(10));
	}

	/**
	 * text() gives null for a hidden view, so each check also proves its field is shown; the
	 * birthday appears as day.month.year.
	 */
	@Test
	public void showsTheDetails() {
		openStudent("Meyer, Anna");
		assertEquals("Anna Meyer", text(R.id.TvName));
		assertEquals("Mathematik 7b", text(R.id.TvCourses));
		assertEquals("weiblich", text(R.id.TvGender));
		assertEquals("Hauptstraße 12a, 04109 Leipzig", text(R.id.TvAddress));
		assertEquals("0341 123456", text(R.id.TvPhone));
		assertEquals("0171 2345678", text(R.id.TvMobile));
		assertEquals("anna.meyer@example.org", text(R.id.TvEmail));
		assertEquals("04.05.2013", text(R.id.TvBirthday));
		assertEquals("Klassensprecherin", text(R.id.TvNote));
		// Only that some picture is set is checked, not which one.
		assertNotNull(((ImageView) activity.findViewById(R.id.IvPortrait)).getDrawable());
	}

	/**
	 * Fills every input the edit screen offers, then checks each value where the server stored it.
	 */
	@Test
	public void addsAStudentWithCoursesAndACameraPhoto() throws Exception {
		openStudents();
		clickMenu(R.id.action_add_student);
		assertTrue(shownScreen() instanceof EditStudentScreen);
		// Saving the empty form first proves that a missing name stops the save with the
		// invalid-name toast.
		clickMenu(R.id.action_save);
		assertEquals(activity.getString(R.string.toast_invalid_name), ShadowToast.getTextOfLatestToast());

		type(R.id.EtLastName, "Neumann");
		type(R.id.EtFirstName, "Tim");
		type(R.id.EtStreet, "Gartenweg 5");
		type(R.id.EtZip, "04103");
		type(R.id.EtCity, "Leipzig");
		type(R.id.EtPhone, "0341 555");
		type(R.id.EtMobile, "0170 555");
		type(R.id.EtEmail, "tim@example.org");
		type(R.id.EtNote, "neu");
		// Gender position 1 is what the server stores as gender 2, checked below.
		click(R.id.TvGender);
		chooseInDialog(1);
		// Position 2 of the courses dialog is course 23, as its student list shows at the end; the
		// multi-choice dialog applies the ticks only on its positive button.
		click(R.id.TvCourses);
		chooseInDialog(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(R.id.TvBirthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the server gets 2014-03-01.
		picker.updateDate(2014, 2, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The photo is a 120×160 JPEG written to the file the app told the camera to use.
		takeCameraPhoto();
		clickMenu(R.id.action_save);
		// Saving ends on the list, and the new name must appear there too, so both are waited for.
		waitUntil("back on the list", () -> shownScreen() instanceof StudentsScreen && rows().contains("Neumann, Tim"));

		synchronized (server) {
			JSONObject added = serverStudent("Neumann");
			assertEquals("Tim", added.getString("firstname"));
			// The single street field, "Gartenweg 5", reaches the server split into street and
			// street_nr.
			assertEquals("Gartenweg", added.getString("street"));
			assertEquals("5", added.getString("street_nr"));
			// Six fields are joined into one string so that a failure shows them all at once, in
			// the order plz, city, tel, mobile, email, note.
			assertEquals("04103 Leipzig 0341 555 0170 555 tim@example.org neu", added.getString("plz") + " " + added.getString("city")
					+ " " + added.getString("tel") + " " + added.getString("mobile") + " " + added.getString("email") + " " + added.getString("note"));
			assertEquals("2014-03-01", added.getString("birthday"));
			assertEquals(2, added.getInt("gender"));
			// The camera photo is stored as Base64 under media, named by the student's image
			// field.
			assertTrue(server.state().getJSONObject("media").has(added.getString("image")));
			// The new student's id is appended after the course's earlier members 58 and 55.
			assertEquals("[\"58\",\"55\",\"" + added.getString("id") + "\"]", serverItem("courses", "23").getJSONArray("students").toString());
		}
	}

	@Test
	public void editsFieldsCoursesAndAGalleryPhotoThatShowsAfterASync() throws Exception {
		openStudent("Meyer, Anna");
		clickMenu(R.id.action_edit);
		assertTrue(shownScreen() instanceof EditStudentScreen);
		type(R.id.EtPhone, "0341 999");
		// The dialog opens with Anna's course ticked; tapping rows 0 and 1 toggles both, so she
		// leaves course 21, Mathematik 7b, and joins 22, Deutsch 9a.
		click(R.id.TvCourses);
		chooseInDialog(0);
		chooseInDialog(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The gallery photo is 200×100 and has no EXIF rotation, so once shown it should keep its
		// 2:1 shape.
		pickFromGallery(jpeg(200, 100, 0));
		clickMenu(R.id.action_save);
		// Waiting for the progress to end as well as for the screen keeps the checks back until
		// the save's work is done.
		waitUntil("back on the details", () -> shownScreen() instanceof StudentDetailsScreen && !AppUtils.isProgressShowing());
		assertEquals("Deutsch 9a", text(R.id.TvCourses));
		synchronized (server) {
			JSONObject anna = serverStudent("Meyer");
			assertEquals("0341 999", anna.getString("tel"));
			assertTrue(server.state().getJSONObject("media").has(anna.getString("image")));
			// Anna, 51, is gone from course 21 and appended to the end of course 22's list.
			assertEquals("[\"52\",\"53\",\"54\"]", serverItem("courses", "21").getJSONArray("students").toString());
			assertEquals("[\"55\",\"56\",\"57\",\"51\"]", serverItem("courses", "22").getJSONArray("students").toString());
		}

		clickMenu(R.id.action_sync);
		waitUntil("synced", () -> !AppUtils.isProgressShowing());
		// The photo, 2:1, comes from the server and is scaled to the screen's width.
		waitUntil("photo shows", () -> {
			Drawable photo = ((ImageView) activity.findViewById(R.id.IvPortrait)).getDrawable();
			return photo != null && photo.getIntrinsicWidth() == 2 * photo.getIntrinsicHeight();
		});
	}

	@Test
	public void deletesAStudentAfterConfirming() throws Exception {
		openStudent("Wagner, Paul");
		clickMenu(R.id.action_remove);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// !rows().isEmpty() keeps an empty list, which contains no Wagner either, from passing the
		// check too early.
		waitUntil("back on the list", () -> shownScreen() instanceof StudentsScreen && !AppUtils.isProgressShowing()
				&& !rows().isEmpty() && !rows().contains("Wagner, Paul"));
		synchronized (server) {
			// Paul Wagner, 56, is gone from the students and from course 22, which held 55, 56 and
			// 57.
			assertEquals(null, serverStudent("Wagner"));
			assertEquals("[\"55\",\"57\"]", serverItem("courses", "22").getJSONArray("students").toString());
		}
	}

	@Test
	public void showsMarksOfTheChosenCourseWithAverages() throws Exception {
		synchronized (server) {
			// Marks for Mia, 55, are put straight into lessons 505 and 504 before the app starts,
			// so its first fetch brings them: a 4 in category 11 and a 1 in category 12.
			serverItem("courseitems", "505").getJSONArray("StudentMarks").put(new JSONObject("{id:'720',student_id:'55',mark_category_id:'11',mark:'4'}"));
			serverItem("courseitems", "504").getJSONArray("StudentMarks").put(new JSONObject("{id:'721',student_id:'55',mark_category_id:'12',mark:'1'}"));
		}
		openStudent("Hoffmann, Mia");
		click(R.id.TvMarks);
		assertTrue(shownScreen() instanceof MarksCourseScreen);
		// The marks screen first asks for a course, and Deutsch 9a is the course of both lessons.
		tapRow((ListView) activity.findViewById(R.id.LvCourses), "Deutsch 9a");
		assertTrue(shownScreen() instanceof StudentMarksScreen2);
		// 2,25 is the mean of the two group averages, (2,5 + 2) / 2, not the mean of the three
		// marks, 7 / 3 = 2,33.
		assertEquals("2,25", text(R.id.TvTotalAverage));
		ListView marks = (ListView) activity.findViewById(R.id.LvMarks);
		// The count is polled because the marks fill in after the screen opens.
		waitUntil("marks listed", () -> marks.getAdapter().getCount() > 1);
		// Each group lists its heading, then each category followed by its lesson rows with their
		// marks, then the group's average.
		assertEquals("[Schriftlich, Klassenarbeit, Do. 10.12.2026 - 1. Stunde 4, Test, Di. 08.12.2026 - 3. Stunde 1, "
				+ "Durchschnitt Schriftlich: 2,5, Mündlich, Mitarbeit, Di. 08.12.2026 - 3. Stunde 2, Durchschnitt Mündlich: 2]",
				shownRows(marks).toString());
	}

	@Test
	public void entersChangesAndRemovesMarksOfOneLesson() throws Exception {
		openStudent("Müller, Lena");
		click(R.id.TvMarks);
		ListView marks = (ListView) activity.findViewById(R.id.LvMarks);
		waitUntil("marks listed", () -> marks.getAdapter().getCount() > 1);
		// The row is Lena's mark 3,5 in the first hour on 07.12.2026; tapping it opens that
		// lesson's marks for editing.
		tapRow(marks, "Mo. 07.12.2026 - 1. Stunde 3,5");
		assertTrue(shownScreen() instanceof StudentMarksScreen);
		// The type spinner starts on the group of the tapped mark.
		assertEquals("Mündlich", ((MarkType) ((Spinner) activity.findViewById(R.id.SMarkTypes)).getSelectedItem()).getTag());
		ListView fields = (ListView) activity.findViewById(R.id.LvMarks);
		// The mark rows show only their category names, as shownRows leaves out EditText contents.
		assertEquals("[Mitarbeit, Referat]", shownRows(fields).toString());
		assertEquals("3,5", markField(fields, 0).getText().toString());
		// Row 0 is category 21, Mitarbeit, and row 1 is category 22, Referat; "2-" reaches the
		// server as 7/3, which double arithmetic prints as 2,3333333333333335.
		markField(fields, 0).setText("2-");
		markField(fields, 1).setText("1");
		clickMenu(R.id.action_save);
		// Saving stays on the screen and shows nothing: the marks reach the server and the app's
		// lesson, and the overview shows them.
		waitUntil("marks saved", () -> "[51:21=2, 53:21=2,3333333333333335, 53:22=1]".equals(serverEntries("501", "StudentMarks"))
				&& ModelRepository.getLesson("501").getMarks().containsKey("22#53"));
		activity.onBackPressed();
		idle();
		ListView overview = (ListView) activity.findViewById(R.id.LvMarks);
		waitUntil("saved marks listed", () -> shownRows(overview).contains("Mo. 07.12.2026 - 1. Stunde 1"));

		tapRow(overview, "Mo. 07.12.2026 - 1. Stunde 1");
		// Removing on that lesson's marks screen drops both of Lena's marks there, not only the
		// Referat one, so only student 51's entry is left.
		clickMenu(R.id.action_remove);
		waitUntil("back on the marks", () -> shownScreen() instanceof StudentMarksScreen2 && !AppUtils.isProgressShowing());
		assertEquals("[51:21=2]", serverEntries("501", "StudentMarks"));
	}

	@Test
	public void showsAbsencesWithTotals() throws Exception {
		openStudent("Schulz, Ben");
		click(R.id.TvAbsences);
		assertTrue(shownScreen() instanceof StudentAbsencesScreen);
		// Each group, excused first and then unexcused, lists its absences and then its totals;
		// Ben's one absence is a whole missed hour.
		assertEquals("[Entschuldigt, Mo. 07.12.2026 - 1. Stunde ganze Stunde, 1 Stunden gefehlt\n0 Minuten verspätet, "
				+ "Unentschuldigt, 0 Stunden gefehlt\n0 Minuten verspätet]",
				shownRows((ListView) activity.findViewById(R.id.LvAbsences)).toString());
	}

	@Test
	public void recordsEditsAndDeletesAnAbsence() throws Exception {
		openStudent("Schulz, Ben");
		click(R.id.TvAbsences);
		clickMenu(R.id.action_add_absence);
		assertTrue(shownScreen() instanceof EditAbsenceScreen);
		// Lesson 503 is chosen by its id, whatever its place in the spinner.
		chooseLesson((Spinner) activity.findViewById(R.id.SAbsenceLessons), "503");
		clickMenu(R.id.action_save);
		// With nothing marked, the save is refused with a toast.
		assertEquals(activity.getString(R.string.toast_no_absence), ShadowToast.getTextOfLatestToast());
		// Switching attended off records a whole missed hour, stored as lateness 0 and not
		// authorised.
		click(R.id.SAttended);
		type(R.id.EtNote, "Arzt");
		clickMenu(R.id.action_save);
		waitUntil("back on the absences", () -> shownScreen() instanceof StudentAbsencesScreen && !AppUtils.isProgressShowing());
		assertEquals("[52:0,0,Arzt]", serverEntries("503", "StudentAbsences"));

		ListView absences = (ListView) activity.findViewById(R.id.LvAbsences);
		// The row reads as a whole missed hour, and for such an hour the lateness field stays
		// hidden.
		tapRow(absences, "Mo. 14.12.2026 - 1. Stunde ganze Stunde");
		assertEquals(View.GONE, activity.findViewById(R.id.LlLateness).getVisibility());
		// Turning attended back on shows the field; 15 minutes late plus the authorised switch are
		// stored as 15,1.
		click(R.id.SAttended);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LlLateness).getVisibility());
		type(R.id.EtLateness, "15");
		click(R.id.SAuthorized);
		clickMenu(R.id.action_save);
		waitUntil("back on the absences", () -> shownScreen() instanceof StudentAbsencesScreen && !AppUtils.isProgressShowing());
		assertEquals("[52:15,1,Arzt]", serverEntries("503", "StudentAbsences"));

		// The row now shows 15 min instead of a whole hour.
		tapRow((ListView) activity.findViewById(R.id.LvAbsences), "Mo. 14.12.2026 - 1. Stunde 15 min");
		clickMenu(R.id.action_remove);
		waitUntil("back on the absences", () -> shownScreen() instanceof StudentAbsencesScreen && !AppUtils.isProgressShowing());
		// Removing it leaves the lesson with no absences.
		assertEquals("[]", serverEntries("503", "StudentAbsences"));
	}

	/**
	 * Builds the row's view fresh from the adapter and asks Robolectric which drawable resource
	 * made its portrait, which works only for pictures made from resources.
	 */
	private int portraitRes(int row) {
		ImageView portrait = (ImageView) list().getAdapter().getView(row, null, list()).findViewById(R.id.IvPortrait);
		return shadowOf(portrait.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The list's adapter counts header rows, so the header count is added and row 0 is the first
	 * mark row.
	 */
	private static EditText markField(ListView list, int row) {
		return (EditText) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.EtMark);
	}
}
