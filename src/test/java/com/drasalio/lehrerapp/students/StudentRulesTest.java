/*
 * Checks the rules of the students section: letter headings with umlauts, the name filter, absence
 * totals per excused and unexcused section, and photo handling. That handling covers turning by
 * EXIF orientation, upload as JPEG, removal of the temporary copy and the size of the list's
 * thumbnail. Server state is changed inside blocks synchronized on the server before a screen is
 * opened. Helpers such as openStudents, rows and serverStudent come from StudentsTestBase.
 */
package com.drasalio.lehrerapp.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.PhotoProvider;
import com.drasalio.lehrerapp.util.ThumbnailSize;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the students' jobs rest on: headings, filter, absence totals and photos. */
public class StudentRulesTest extends StudentsTestBase {

	@Test
	public void umlautsAreHeadedByTheirBaseLetter() throws Exception {
		synchronized (server) {
			// Each name is split into last and first name and added as a copy of student Becker.
			for (String name : new String[]{"Ärmel Axel", "Adler Anke", "Özdemir Can", "Übel Udo", "Ulrich Uwe", "ölig Olga"})
				addServerStudent(name.split(" ")[0], name.split(" ")[1]);
		}
		openStudents();
		// Rows are a heading letter and then one "Last, First" row per student. Ä, Ö and Ü sort
		// and head as A, O and U, and case is ignored: "ölig" comes before "Özdemir".
		assertEquals("[A, Adler, Anke, Ärmel, Axel, B, Becker, Jonas, H, Hoffmann, Mia, K, Krüger, Sophie, "
				+ "M, Meyer, Anna, Müller, Lena, O, ölig, Olga, Özdemir, Can, S, Schmidt, Noah, Schulz, Ben, "
				+ "U, Übel, Udo, Ulrich, Uwe, W, Wagner, Paul]", rows().toString());
	}

	@Test
	public void filterMatchesAnyPartOfTheNameInEitherOrder() {
		openStudents();
		// Matching ignores case; one heading and one student row remain.
		type(R.id.EtFilter, "ANNA");
		waitUntil("filtered", () -> rows().size() == 2);
		assertEquals("[M, Meyer, Anna]", rows().toString());
		// Sorting by course turns the headings into course names.
		click(R.id.LlStudentsSort);
		waitUntil("by course", () -> !rows().isEmpty());
		assertEquals("[Mathematik 7b, Meyer, Anna]", rows().toString());
		// Both parts of "Mann, m" must occur in the name. Only Hoffmann, Mia matches, and she
		// appears once under each of her two courses.
		type(R.id.EtFilter, "Mann, m");
		waitUntil("filtered", () -> rows().size() == 4);
		assertEquals("[Deutsch 9a, Hoffmann, Mia, Physik 10c, Hoffmann, Mia]", rows().toString());
	}

	@Test
	public void absencesAreTotalledPerSection() throws Exception {
		synchronized (server) {
			// Lateness 0 is listed as a whole lesson and any other value as minutes; authorised 1
			// puts an entry under Entschuldigt.
			serverItem("courseitems", "502").getJSONArray("StudentAbsences").put(new JSONObject("{id:'611',student_id:'52',lateness:10,note:'',authorised:0}"));
			serverItem("courseitems", "503").getJSONArray("StudentAbsences").put(new JSONObject("{id:'612',student_id:'52',lateness:0,note:'',authorised:0}"));
			serverItem("courseitems", "503").getJSONArray("StudentAbsences").put(new JSONObject("{id:'613',student_id:'53',lateness:0,note:'',authorised:0}"));
			plannedLesson("21", "2026-12-11").getJSONArray("StudentAbsences").put(new JSONObject("{id:'614',student_id:'52',lateness:5,note:'',authorised:1}"));
			plannedLesson("21", "2026-12-02").getJSONArray("StudentAbsences").put(new JSONObject("{id:'615',student_id:'52',lateness:20,note:'',authorised:0}"));
		}
		openStudent("Schulz, Ben");
		click(R.id.TvAbsences);
		// Rows are sorted by date within each section. The unexcused total is one whole lesson and
		// 20 + 10 = 30 minutes.
		assertEquals("[Entschuldigt, Mo. 07.12.2026 - 1. Stunde ganze Stunde, Fr. 11.12.2026 - 4. Stunde 5 min, "
				+ "1 Stunden gefehlt\n5 Minuten verspätet, Unentschuldigt, Mi. 02.12.2026 - 3. Stunde 20 min, "
				+ "Mi. 09.12.2026 - 3. Stunde 10 min, Mo. 14.12.2026 - 1. Stunde ganze Stunde, 1 Stunden gefehlt\n30 Minuten verspätet]",
				shownRows((ListView) activity.findViewById(R.id.LvAbsences)).toString());
	}

	@Test
	public void aPickedPhotoIsTurnedUprightAndSentAsJpeg() throws Exception {
		openStudent("Meyer, Anna");
		clickMenu(R.id.action_edit);
		// EXIF orientation 6: the camera held the picture turned by 90°.
		pickFromGallery(jpeg(200, 100, 6));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.IvPortrait)).getDrawable();
		assertEquals("100x200", shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight());
		// The picked photo is copied to the external cache and must be gone after saving.
		File copy = new File(activity.getExternalCacheDir(), "student_photo_picked.jpg");
		assertTrue(copy.exists());

		clickMenu(R.id.action_save);
		waitUntil("saved", () -> shownScreen() instanceof StudentDetailsScreen && !AppUtils.isProgressShowing());
		synchronized (server) {
			// The student's image field holds the key of a Base64 entry in the server's media.
			String stored = server.state().getJSONObject("media").getString(serverStudent("Meyer").getString("image"));
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(stored)));
			assertEquals("100x200", photo.getWidth() + "x" + photo.getHeight());
		}
		assertFalse("temporary photo removed", copy.exists());

		// The list's thumbnail: a JPEG of at most 52 pixels as one line of Base64, long enough to
		// count as embedded data (Student.hasEmbeddedImage).
		String thumbnail = PhotoProvider.loadBase64(Uri.fromFile(jpeg(200, 100, 0)), activity, ThumbnailSize.SMALL);
		// At least 100 characters and a single line.
		assertTrue(thumbnail.length() >= 100 && !thumbnail.contains("\n"));
		BufferedImage small = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(thumbnail)));
		assertEquals("52x26", small.getWidth() + "x" + small.getHeight());
	}

	@Test
	public void aPhotoRemovedAfterPickingIsNotSaved() throws Exception {
		openStudent("Meyer, Anna");
		clickMenu(R.id.action_edit);
		pickFromGallery(jpeg(200, 100, 0));
		// Clicking the portrait removes the picked photo, and the add-image view becomes visible
		// (0 is View.VISIBLE).
		click(R.id.IvPortrait);
		assertEquals(0, activity.findViewById(R.id.IvAddImage).getVisibility());
		clickMenu(R.id.action_save);
		waitUntil("saved", () -> shownScreen() instanceof StudentDetailsScreen && !AppUtils.isProgressShowing());
		synchronized (server) {
			// No image is sent, and the local thumbnail is empty as well.
			assertEquals("", serverStudent("Meyer").getString("image"));
		}
		assertEquals("", ModelRepository.getStudent("51").getThumbnail());
	}

	@Test
	public void aStudentAddedWithoutAPhotoHasNone() throws Exception {
		openStudents();
		clickMenu(R.id.action_add_student);
		type(R.id.EtLastName, "Neumann");
		clickMenu(R.id.action_save);
		// A new student saved without a photo gets an empty image field on the server.
		waitUntil("saved", () -> shownScreen() instanceof StudentsScreen && !AppUtils.isProgressShowing());
		synchronized (server) {
			assertEquals("", serverStudent("Neumann").getString("image"));
		}
	}

	/**
	 * Students added by a test get ids from 90 upward.
	 */
	private int nextId = 90;

	private void addServerStudent(String lastName, String firstName) throws Exception {
		// The round trip through text gives a separate copy, so Becker's entry stays unchanged.
		JSONObject student = new JSONObject(serverStudent("Becker").toString());
		server.state().getJSONArray("students").put(student.put("id", String.valueOf(nextId++))
				.put("lastname", lastName).put("firstname", firstName));
	}

	/** A lesson the server planned from the course's weekly hours. */
	private JSONObject plannedLesson(String courseId, String date) throws Exception {
		JSONArray lessons = server.state().getJSONArray("courseitems");
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lesson = lessons.getJSONObject(i);
			// The lesson must match both the course and the date; without a match the test fails
			// at once.
			if (lesson.getString("course_id").equals(courseId) && lesson.getString("date").equals(date))
				return lesson;
		}
		throw new AssertionError("no lesson on " + date);
	}
}
