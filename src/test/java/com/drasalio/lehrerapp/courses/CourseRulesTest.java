/*
 * Checks, against the test server and the logged-in app, how mark text becomes a number, how
 * course averages weigh sub-types and categories, and the JSON bodies built for attendance and
 * marks. Server state is edited inside a block synchronized on the server before startLoggedIn, so
 * the first sync already holds the changes. The sending tests work on copies taken from
 * ModelRepository's lessons. Each then checks that the synced lesson is unchanged.
 */
package com.drasalio.lehrerapp.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules under the course book's jobs: mark values, averages and the bodies sent. */
public class CourseRulesTest extends AppTestBase {

	@Test
	public void markValuesTakePlusAndMinusAsAThirdAndKeepOtherText() {
		// Each pair is input and shown text: "2+" is 2 minus a third (1,666…7) and "2-" is 2 plus
		// a third (2,333…5, double rounding), both with a decimal comma; "2.5" is shown as "2,5";
		// "+", "@" and "" are not numbers and stay as typed.
		String[][] cases = {{"1", "1"}, {"6", "6"}, {"2+", "1,6666666666666667"}, {"2-", "2,3333333333333335"},
				{"3,5", "3,5"}, {"2.5", "2,5"}, {"+", "+"}, {"@", "@"}, {"", ""}};
		for (String[] c : cases) {
			Mark mark = new Mark(null, "51", null, "11", c[0]);
			assertEquals(c[0], c[1], mark.getValueText());
			// Only the empty text counts as an empty value, so "+" and "@" are kept as marks.
			assertEquals(c[0], c[0].isEmpty(), mark.isEmptyValue());
		}
		assertEquals(1.6666666666666667, new Mark(null, "51", null, "11", "2+").getNumericValue(), 0);
		// A null value counts as empty too.
		assertTrue(new Mark(null, "51", null, "11", null).isEmptyValue());
		try {
			// A text mark throws NumberFormatException here instead of giving a number.
			new Mark(null, "51", null, "11", "@").getNumericValue();
			// Reached only when no exception was thrown.
			throw new AssertionError("a text mark has no number");
		} catch (NumberFormatException expected) {
			// counted nowhere in the averages
		}
	}

	@Test
	public void averagesWeighSubTypesAndCategoriesAndSkipTextMarks() throws Exception {
		synchronized (server) {
			JSONObject physik = serverItem("courses", "23");
			// 66 + 33 = 99 counts as 100.
			physik.getJSONObject("weightings").put("1", 66).put("2", 33);
			// Student 58 gets a 2 in category 11 and the text "@" in 12; student 55 gets only a
			// text mark in 21.
			serverItem("courseitems", "506").getJSONArray("StudentMarks")
					.put(new JSONObject().put("id", "711").put("student_id", "58").put("mark_category_id", "11").put("mark", "2"))
					.put(new JSONObject().put("id", "712").put("student_id", "58").put("mark_category_id", "12").put("mark", "@"))
					.put(new JSONObject().put("id", "713").put("student_id", "55").put("mark_category_id", "21").put("mark", "@"));
		}
		startLoggedIn();
		Lesson physik = ModelRepository.getCourse("23");
		// Schriftlich 2 (the text mark of Test weighs nothing), Mündlich 3: 2·66/100 + 3·33/100.
		assertEquals(2.31, physik.getAverage(student("58")), 1e-9);
		// With only a text mark there is nothing to average, so the result is null and not 0.
		assertNull(physik.getAverage(student("55")));
		// Mathematik 7b: Klassenarbeit weighs 2, Test 1, so (1.5·2 + 2.5)/3; Mündlich has no mark.
		assertEquals(11 / 6d, ModelRepository.getCourse("21").getAverage(student("52")), 1e-9);
	}

	@Test
	public void attendanceSendsOnlyAbsentStudentsSwitchedBackOn() throws Exception {
		startLoggedIn();
		// Changes to this copy must not reach the lesson held by ModelRepository, as checked at
		// the end.
		Lesson2 lesson = ModelRepository.getLesson("501").copyWithAbsences();
		// Present students switched off, and an absent one switched on and off again, send nothing.
		lesson.absenceFor("51").setLateness(0);
		// Student 52 is stored with lateness 0; going to -1 and back to 0 returns it to the synced
		// state.
		lesson.absenceFor("52").setLateness(-1);
		lesson.absenceFor("52").setLateness(0);
		// No changes against the synced lesson, so no body at all (null).
		assertNull(lesson.absencesJsonString());
		lesson.absenceFor("52").setLateness(-1);
		// Now student 52 differs, and the body holds one entry removing stored absence 601.
		// user_id is a number while the ids are strings.
		JSONObject item = new JSONObject(lesson.absencesJsonString()).getJSONObject("CourseItem");
		assertEquals("{\"id\":\"501\",\"user_id\":42,\"StudentAbsences\":[{\"StudentAbsence\":"
				+ "{\"id\":\"601\",\"user_id\":42,\"student_id\":\"52\",\"mode\":\"remove\"}}]}", item.toString());
		// The copy leaves the synced lesson as it was.
		assertEquals(0, ModelRepository.getLesson("501").getAbsences().get("52").getLateness());
	}

	@Test
	public void marksSendAddsEditsAndRemovals() throws Exception {
		startLoggedIn();
		Lesson2 lesson = ModelRepository.getLesson("502").copyWithMarks();
		// Sent as "2,3333333333333335" in edit mode.
		lesson.markFor("11", "51").setValue("2-");
		// An emptied mark is sent as a removal that carries only its id and mode.
		lesson.markFor("11", "52").setValue("");
		// markFor gives a new Mark for a pair the lesson lacks; it needs a temporary id and
		// addMark before it is sent.
		Mark added = lesson.markFor("12", "53");
		added.setValue("1+");
		added.assignTemporaryId();
		lesson.addMark(added);
		JSONObject item = new JSONObject(lesson.marksJsonString()).getJSONObject("CourseItem");
		assertEquals("502 42", item.getString("id") + " " + item.getInt("user_id"));
		// TreeMap sorts by key, so the expected string does not depend on the order of the array.
		Map<String, String> sent = new TreeMap<>();
		JSONArray marks = item.getJSONArray("StudentMarks");
		for (int i = 0; i < marks.length(); i++) {
			JSONObject mark = marks.getJSONObject(i).getJSONObject("StudentMark");
			// Taking these fields out leaves only the rest in the mark's text; the key reads
			// student#category.
			String key = mark.remove("student_id") + "#" + mark.remove("mark_category_id");
			assertEquals(42, mark.remove("user_id"));
			String id = (String) mark.remove("id");
			// Temporary ids start with "_" and have no fixed value, so they are shown as "new".
			sent.put(key, (id.startsWith("_") ? "new" : id) + " " + mark);
		}
		// The untouched marks 53#11 and 54#11 are sent as edits too, so every mark of the lesson
		// goes out. "1+" becomes 0,666…7.
		assertEquals("{51#11=703 {\"course_id\":\"21\",\"course_item_id\":\"502\",\"mark\":\"2,3333333333333335\",\"date\":null,\"mode\":\"edit\"}, "
				+ "52#11=704 {\"mode\":\"remove\"}, "
				+ "53#11=705 {\"course_id\":\"21\",\"course_item_id\":\"502\",\"mark\":\"3\",\"date\":null,\"mode\":\"edit\"}, "
				+ "53#12=new {\"course_id\":\"21\",\"course_item_id\":\"502\",\"mark\":\"0,6666666666666667\",\"date\":null,\"mode\":\"add\"}, "
				+ "54#11=706 {\"course_id\":\"21\",\"course_item_id\":\"502\",\"mark\":\"4\",\"date\":null,\"mode\":\"edit\"}}", sent.toString());
		// The copy leaves the synced lesson as it was.
		assertEquals("2", ModelRepository.getLesson("502").markFor("11", "51").getValueText());
		// The synced lesson's marks map uses the key category#student and did not gain the added
		// mark.
		assertFalse(ModelRepository.getLesson("502").getMarks().containsKey("12#53"));
	}

	private static Student student(String id) {
		return ModelRepository.getStudent(id);
	}
}
