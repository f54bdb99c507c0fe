/*
 * A stand-in for the lehrerapp server, for the tests and the start of the app. It answers the API
 * as the app's rest/ package speaks it: login with e-mail and password, a token and the user id in
 * every URL, the term data (terms, timetable, subjects, grades, mark categories, vacations,
 * appointments, courses and their lessons), students and calendar notes, and the changes the app
 * sends (PUT creates, POST updates, DELETE removes). Student photos sent as Base64 are served
 * under media/students/. The state lives in memory, read at start from a JSON data file
 * (stubs/server/sample-data.json); nothing is written back.
 *
 * URLs: API base http://127.0.0.1:<port>/api2/public/ (the prefix may be left out), photos
 * http://127.0.0.1:<port>/media/students/<file>. Every API answer is HTTP 200; errors are
 * {"error":{"code":N,"message":"…"}}: 2 bad request, 4 not found, 5 data older than the term's
 * last change, 16 wrong login, 18 unknown token, 19 user id not the token's.
 *
 * Start: java -cp <android-all jar> stubs/server/src/stub/server/StubServer.java <port> <data file>
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/** Collection in the state -> its list key and item key on the wire. */
	private static final Map<String, String[]> KEYS = new HashMap<>();
	static {
		String[][] keys = {{"appointmenttypes", "AppointmentTypes", "AppointmentType"},
				{"terms", "Terms", "Term"}, {"timetableitems", "TimetableItems", "TimetableItem"},
				{"subjects", "Subjects", "Subject"}, {"grades", "Grades", "Grade"},
				{"markcategories", "MarkCategories", "MarkCategorie"},
				{"termvacations", "TermVacations", "TermVacation"},
				{"appointments", "Appointments", "Appointment"}, {"courses", "Courses", "Course"},
				{"courseitems", "CourseItems", "CourseItem"}, {"students", "Students", "Student"},
				{"calendarnotes", "CalendarNotes", "CalendarNote"}};
		for (String[] k : keys) KEYS.put(k[0], new String[]{k[1], k[2]});
	}
	/** Fields a created item starts with, so every key the app reads is present. */
	private static final String DEFAULTS = "{\"appointments\":{\"title\":\"\",\"description\":\"\","
			+ "\"appointment_type\":1,\"appointment_repeating\":1},\"calendarnotes\":{\"text\":\"\",\"date\":\"\"},"
			+ "\"students\":{\"lastname\":\"\",\"firstname\":\"\",\"note\":\"\",\"image\":\"\",\"email\":\"\","
			+ "\"street\":\"\",\"street_nr\":\"\",\"plz\":\"\",\"city\":\"\",\"tel\":\"\",\"mobile\":\"\","
			+ "\"birthday\":\"\",\"gender\":0}}";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final JSONObject state;
	private final Map<String, Integer> tokens = new HashMap<>();
	private final HttpServer server;
	private final ExecutorService executor;
	private LocalDateTime lastStamp = LocalDateTime.MIN;
	private boolean verbose;

	/** A thrown error answer. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private StubServer(int port, File data) throws IOException {
		try {
			state = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			for (String res : KEYS.keySet()) if (!state.has(res)) state.put(res, new JSONArray());
			for (String res : new String[]{"terms", "appointments", "students", "calendarnotes"}) {
				for (JSONObject item : items(res)) {
					for (String key : new String[]{"modified", "content_modified"}) {
						if (item.has(key) && parse(item.getString(key)).isAfter(lastStamp)) lastStamp = parse(item.getString(key));
					}
				}
			}
			planLessons();
		} catch (JSONException e) {
			throw new IOException("Bad data file " + data, e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one) with the state read from data. */
	public static StubServer start(int port, File data) throws IOException {
		return new StubServer(port, data);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Forgets every login token, so the next call with an old token gets error 18. */
	public synchronized void forgetTokens() {
		tokens.clear();
	}

	/**
	 * The live state, for changes from the server's side: collections as in the data file. Change
	 * it inside synchronized (server) {…}; call touch for a term whose data changed.
	 */
	public JSONObject state() {
		return state;
	}

	/** Marks a term's data as changed now and returns the new content_modified time. */
	public synchronized String touch(String termId) {
		return touch(termId, stamp());
	}

	private String touch(String termId, String time) {
		try {
			JSONObject term = find("terms", termId);
			if (term != null) term.put("content_modified", time);
			return time;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A "yyyy-MM-dd HH:mm:ss" time, now or, if that was already given out, a second later. */
	public synchronized String stamp() {
		LocalDateTime time = LocalDateTime.now().withNano(0);
		if (!time.isAfter(lastStamp)) time = lastStamp.plusSeconds(1);
		lastStamp = time;
		return TIME.format(time);
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]));
		stub.verbose = true;
		System.out.println("lehrerapp stand-in server: http://127.0.0.1:" + stub.getPort()
				+ "/api2/public/ (photos under /media/students/)");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (verbose) System.out.println(ex.getRequestMethod() + " " + path);
		if (path.contains("/media/students/")) {
			sendMedia(ex, path.substring(path.indexOf("/media/students/") + 16));
			return;
		}
		int prefix = path.indexOf("/api2/public/");
		path = prefix >= 0 ? path.substring(prefix + 13) : path.substring(1);
		String answer;
		synchronized (this) {
			try {
				answer = answer(ex.getRequestMethod(), path.split("/"), body).toString();
			} catch (Fail f) {
				answer = error(f.code, f.getMessage());
			} catch (JSONException | RuntimeException e) {
				if (verbose) e.printStackTrace();
				answer = error(2, "Ungültige Anfrage");
			}
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** A thumbnail name ("a-52.jpg") serves the photo itself. */
	private void sendMedia(HttpExchange ex, String name) throws IOException {
		String data;
		synchronized (this) {
			JSONObject media = state.optJSONObject("media");
			data = media == null ? null : media.optString(name, media.optString(name.replace("-52.", "."), null));
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = Base64.getMimeDecoder().decode(data);
		send(ex, 200, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
	}

	private JSONObject answer(String method, String[] seg, byte[] body) throws JSONException {
		String res = seg[0];
		if (res.equals("login")) return login(new String(body, StandardCharsets.ISO_8859_1));
		if (!KEYS.containsKey(res)) throw new Fail(4, "Unbekannte Anfrage");
		if (res.equals("appointmenttypes")) return list(res, null, null, false);
		Integer user = seg.length > 1 ? tokens.get(seg[1]) : null;
		if (user == null) throw new Fail(18, "Sitzung abgelaufen");
		if (seg.length < 3 || !seg[2].equals(String.valueOf(user))) throw new Fail(19, "Benutzer passt nicht zur Sitzung");
		String[] rest = Arrays.copyOfRange(seg, 3, seg.length);
		if (method.equals("GET")) return get(res, rest);
		return modify(method, res, new JSONObject(new String(body, StandardCharsets.UTF_8)));
	}

	/** Form fields username, password (and type); the relogin leaves out type. */
	private JSONObject login(String form) throws JSONException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], StandardCharsets.ISO_8859_1), URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1));
		}
		JSONObject account = state.getJSONObject("account");
		if (!account.getString("email").equalsIgnoreCase(String.valueOf(fields.get("username")))
				|| !account.getString("password").equals(fields.get("password"))) {
			throw new Fail(16, "E-Mail oder Passwort falsch");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account.getInt("user_id"));
		return new JSONObject().put("Token", new JSONObject().put("user_id", account.getInt("user_id")).put("token_string", token));
	}

	private JSONObject get(String res, String[] rest) throws JSONException {
		switch (res) {
		case "terms":
			return list(res, null, null, false);
		case "students":
		case "calendarnotes":
			return list(res, null, null, rest.length > 0 && rest[0].equals("modified"));
		case "courseitems":
			need(rest.length > 0 ? find("courses", rest[0]) : null, "Kurs");
			return list(res, "course_id", rest[0], false);
		default:
			need(rest.length > 0 ? find("terms", rest[0]) : null, "Halbjahr");
			if (rest.length == 1) return list(res, "term_id", rest[0], false);
			JSONObject course = need(find("courses", rest[1]), "Kurs");
			if (res.equals("courses")) return courseDetails(course);
			if (res.equals("markcategories")) return weightings(course);
			throw new Fail(4, "Unbekannte Anfrage");
		}
	}

	/** Every item of res (only those whose key has the value, if given), each in its item key. */
	private JSONObject list(String res, String key, String value, boolean brief) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject item : items(res)) {
			if (key != null && !value.equals(item.optString(key))) continue;
			JSONObject out = brief ? new JSONObject().put("id", item.get("id")).put("modified", item.get("modified")) : wire(res, item);
			list.put(new JSONObject().put(KEYS.get(res)[1], out));
		}
		return new JSONObject().put(KEYS.get(res)[0], list);
	}

	/** An item as the GETs give it: nested lists in their item keys, server-only fields left out. */
	private JSONObject wire(String res, JSONObject item) throws JSONException {
		JSONObject out = new JSONObject(item.toString());
		switch (res) {
		case "appointments":
			out.put("AppointmentType", new JSONObject().put("id", out.remove("appointment_type")));
			out.put("AppointmentRepeating", new JSONObject().put("id", out.remove("appointment_repeating")));
			break;
		case "markcategories":
			out.put("childs", wrap(out.optJSONArray("childs"), "MarkCategorie"));
			break;
		case "courses":
			out.remove("hours");
			out.remove("students");
			out.remove("weightings");
			break;
		case "courseitems":
			out.put("StudentAbsences", wrap(out.optJSONArray("StudentAbsences"), "StudentAbsence"));
			out.put("StudentMarks", wrap(out.optJSONArray("StudentMarks"), "StudentMark"));
			out.put("TeachingMaterials", wrap(out.optJSONArray("TeachingMaterials"), "TeachingMaterial"));
			break;
		default:
			break;
		}
		return out;
	}

	private static JSONArray wrap(JSONArray list, String key) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) out.put(new JSONObject().put(key, list.get(i)));
		return out;
	}

	/** Weekly hours by day "1" (Monday) to "7", and the course's students. */
	private JSONObject courseDetails(JSONObject course) throws JSONException {
		JSONObject hours = new JSONObject();
		JSONObject stored = course.optJSONObject("hours");
		for (int day = 1; day <= 7; day++) {
			JSONArray ids = stored == null ? null : stored.optJSONArray(String.valueOf(day));
			JSONArray list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) list.put(new JSONObject().put("id", ids.getString(i)));
			hours.put(String.valueOf(day), wrap(list, "TimetableItem"));
		}
		JSONArray students = new JSONArray();
		JSONArray ids = course.optJSONArray("students");
		for (int i = 0; ids != null && i < ids.length(); i++) students.put(new JSONObject().put("id", ids.getString(i)));
		return new JSONObject().put("Course", new JSONObject().put("id", course.get("id"))
				.put("TimetableItems", hours).put("Students", wrap(students, "Student")));
	}

	/** The course's weight of each mark category of its term and of their children (default 1). */
	private JSONObject weightings(JSONObject course) throws JSONException {
		JSONObject weights = course.optJSONObject("weightings");
		if (weights == null) weights = new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject category : items("markcategories")) {
			if (!category.optString("term_id").equals(course.optString("term_id"))) continue;
			JSONArray children = new JSONArray();
			JSONArray stored = category.optJSONArray("childs");
			for (int i = 0; stored != null && i < stored.length(); i++) {
				String id = stored.getJSONObject(i).getString("id");
				children.put(new JSONObject().put("id", id).put("weighting", weights.optInt(id, 1)));
			}
			String id = category.getString("id");
			list.put(new JSONObject().put("id", id).put("weighting", weights.optInt(id, 1))
					.put("childs", new JSONObject().put("MarkCategories", wrap(children, "MarkCategorie"))));
		}
		return new JSONObject().put("MarkCategories", wrap(list, "MarkCategorie"));
	}

	private JSONObject modify(String method, String res, JSONObject body) throws JSONException {
		JSONObject since = body.optJSONObject("content_modified_data");
		if (since != null) {
			JSONObject term = need(find("terms", since.optString("term_id")), "Halbjahr");
			if (parse(since.getString("date")).isBefore(parse(term.getString("content_modified")))) {
				throw new Fail(5, "Die Daten sind nicht mehr aktuell");
			}
		}
		JSONObject answer = new JSONObject();
		String now = stamp();
		String term;
		if (res.equals("courses") && method.equals("POST")) {
			term = courseStudents(body.getJSONObject("Course"), answer);
		} else if (res.equals("courseitems") && method.equals("POST")) {
			term = lessonChange(body.getJSONObject("CourseItem"), answer);
		} else if (res.equals("appointments") || res.equals("students") || res.equals("calendarnotes")) {
			term = itemChanges(method, res, body, answer, since, now);
		} else {
			throw new Fail(4, "Unbekannte Anfrage");
		}
		if (term != null) answer.put("term_data_new", new JSONObject().put("new_content_modified", touch(term, now)));
		return answer;
	}

	/** PUT, POST or DELETE of the items in {"Appointments":[{"Appointment":{…}}]} and the like. */
	private String itemChanges(String method, String res, JSONObject body, JSONObject answer, JSONObject since, String now) throws JSONException {
		JSONArray sent = body.getJSONArray(KEYS.get(res)[0]);
		JSONArray results = new JSONArray();
		String term = null;
		for (int i = 0; i < sent.length(); i++) {
			JSONObject in = sent.getJSONObject(i).getJSONObject(KEYS.get(res)[1]);
			JSONObject item;
			if (method.equals("PUT")) {
				item = new JSONObject(new JSONObject(DEFAULTS).getJSONObject(res).toString()).put("id", newId());
				if (res.equals("appointments") && since != null) item.put("term_id", since.optString("term_id"));
				state.getJSONArray(res).put(item);
			} else {
				item = need(find(res, in.optString("id")), "Eintrag");
			}
			JSONObject result = new JSONObject().put("id", item.get("id"));
			if (method.equals("DELETE")) {
				remove(res, item);
			} else {
				for (String key : names(in)) {
					if (!key.equals("id") && !key.equals("user_id")) item.put(key, in.get(key));
				}
				if (res.equals("appointments")) splitTimes(item);
				if (res.equals("students")) storePhoto(item, result);
				item.put("modified", now);
				result.put("modified", item.get("modified"));
			}
			if (res.equals("appointments")) term = item.optString("term_id");
			results.put(result);
		}
		answer.put("results", results);
		return term;
	}

	/** The app sends "startdate":"2026-12-17 19:00:00" and times, null for a whole day. */
	private static void splitTimes(JSONObject item) throws JSONException {
		for (String side : new String[]{"start", "end"}) {
			String[] parts = item.optString(side + "date").trim().split(" ");
			item.put(side + "date", parts[0]);
			if (item.isNull(side + "time") || item.optString(side + "time").isEmpty()) {
				item.put(side + "time", parts.length > 1 ? parts[1] : "00:00:00");
			}
		}
	}

	/** "image":{"type":"url"|"image","value":…}: a file name is kept, Base64 data is stored. */
	private void storePhoto(JSONObject student, JSONObject result) throws JSONException {
		JSONObject image = student.optJSONObject("image");
		if (image == null) return;
		String value = image.optString("value");
		if (!image.optString("type").equals("image")) {
			student.put("image", value);
			return;
		}
		String data = value.substring(value.indexOf(',') + 1).trim();
		if (data.isEmpty()) {
			student.put("image", "");
			return;
		}
		String name = "student_" + student.getString("id") + "_" + newId() + ".jpg";
		if (!state.has("media")) state.put("media", new JSONObject());
		state.getJSONObject("media").put(name, Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(data)));
		student.put("image", name);
		result.put("result", new JSONObject().put("url", name));
	}

	/** {"id":…,"Students":[{"Student":{"id":…,"mode":"add"|"remove"}}]} */
	private String courseStudents(JSONObject in, JSONObject answer) throws JSONException {
		JSONObject course = need(find("courses", in.optString("id")), "Kurs");
		if (!course.has("students")) course.put("students", new JSONArray());
		JSONArray students = course.getJSONArray("students");
		JSONArray sent = in.optJSONArray("Students");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject student = sent.getJSONObject(i).getJSONObject("Student");
			String id = student.getString("id");
			for (int j = students.length() - 1; j >= 0; j--) if (students.getString(j).equals(id)) students.remove(j);
			if (!student.optString("mode").equals("remove")) students.put(id);
		}
		answer.put("results", new JSONArray().put(new JSONObject().put("id", course.get("id"))));
		return course.optString("term_id");
	}

	/** A lesson's details, and/or its marks and absences, each with "mode" add, edit or remove. */
	private String lessonChange(JSONObject in, JSONObject answer) throws JSONException {
		JSONObject lesson = need(find("courseitems", in.optString("id")), "Unterrichtsstunde");
		JSONObject results = new JSONObject();
		boolean details = false;
		for (String key : names(in)) {
			if (Arrays.asList("id", "user_id", "StudentMarks", "StudentAbsences").contains(key)) continue;
			lesson.put(key, in.get(key));
			details = true;
		}
		if (in.has("StudentMarks")) {
			results.put("StudentMarks", children(lesson, "StudentMarks", "StudentMark", in.getJSONArray("StudentMarks"), "mark_category_id", "mark"));
		}
		if (in.has("StudentAbsences")) {
			results.put("StudentAbsences", children(lesson, "StudentAbsences", "StudentAbsence", in.getJSONArray("StudentAbsences"), null, "lateness", "note", "authorised"));
		}
		if (details) results.put("CourseItem", wire("courseitems", lesson));
		answer.put("results", results);
		return need(find("courses", lesson.optString("course_id")), "Kurs").optString("term_id");
	}

	/**
	 * Applies marks or absences to a lesson: an entry is matched by id, or by student (and
	 * category); add and edit store it (a new one gets an id), remove deletes it and answers the
	 * id that was sent.
	 */
	private JSONArray children(JSONObject lesson, String key, String itemKey, JSONArray sent, String category, String... fields) throws JSONException {
		if (!lesson.has(key)) lesson.put(key, new JSONArray());
		JSONArray stored = lesson.getJSONArray(key);
		JSONArray results = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject in = sent.getJSONObject(i).getJSONObject(itemKey);
			int at = -1;
			for (int j = 0; j < stored.length(); j++) {
				JSONObject c = stored.getJSONObject(j);
				if (c.optString("id").equals(in.optString("id")) || c.optString("student_id").equals(in.optString("student_id"))
						&& (category == null || c.optString(category).equals(in.optString(category)))) at = j;
			}
			JSONObject result = new JSONObject().put("student_id", in.optString("student_id"));
			if (category != null) result.put(category, in.optString(category));
			if (in.optString("mode").equals("remove")) {
				if (at >= 0) stored.remove(at);
				result.put("id", in.optString("id"));
			} else {
				JSONObject c;
				if (at >= 0) {
					c = stored.getJSONObject(at);
				} else {
					c = new JSONObject().put("id", newId()).put("student_id", in.optString("student_id"));
					if (category != null) c.put(category, in.optString(category));
					stored.put(c);
				}
				for (String field : fields) if (in.has(field)) c.put(field, in.get(field));
				result.put("id", c.get("id"));
			}
			results.put(result);
		}
		return results;
	}

	/** Removes an item; a removed student also leaves its courses, marks and absences. */
	private void remove(String res, JSONObject item) throws JSONException {
		JSONArray list = state.getJSONArray(res);
		for (int i = list.length() - 1; i >= 0; i--) if (list.get(i) == item) list.remove(i);
		if (!res.equals("students")) return;
		String id = item.getString("id");
		for (JSONObject course : items("courses")) {
			JSONArray students = course.optJSONArray("students");
			for (int i = students == null ? -1 : students.length() - 1; i >= 0; i--) if (students.getString(i).equals(id)) students.remove(i);
		}
		for (JSONObject lesson : items("courseitems")) {
			for (String key : new String[]{"StudentMarks", "StudentAbsences"}) {
				JSONArray entries = lesson.optJSONArray(key);
				for (int i = entries == null ? -1 : entries.length() - 1; i >= 0; i--) {
					if (entries.getJSONObject(i).optString("student_id").equals(id)) entries.remove(i);
				}
			}
		}
	}

	/**
	 * Gives every course a lesson for each of its weekly hours on each school day of its term
	 * (vacations left out) that the data does not list yet, as the real server plans them.
	 */
	private void planLessons() throws JSONException {
		for (JSONObject lesson : items("courseitems")) {
			for (String key : new String[]{"StudentAbsences", "StudentMarks", "TeachingMaterials"}) {
				if (!lesson.has(key)) lesson.put(key, new JSONArray());
			}
		}
		for (JSONObject course : items("courses")) {
			JSONObject term = find("terms", course.optString("term_id"));
			JSONObject hours = course.optJSONObject("hours");
			if (term == null || hours == null || !term.has("startdate")) continue;
			LocalDate end = parse(term.getString("enddate")).toLocalDate();
			for (LocalDate day = parse(term.getString("startdate")).toLocalDate(); !day.isAfter(end); day = day.plusDays(1)) {
				JSONArray ids = hours.optJSONArray(String.valueOf(day.getDayOfWeek().getValue()));
				if (ids == null || day.getDayOfWeek() == DayOfWeek.SUNDAY || inVacation(term, day)) continue;
				for (int i = 0; i < ids.length(); i++) {
					if (findLesson(course, day, ids.getString(i))) continue;
					state.getJSONArray("courseitems").put(new JSONObject().put("id", newId()).put("course_id", course.getString("id"))
							.put("timetable_item_id", ids.getString(i)).put("date", day.toString()).put("title", "")
							.put("description", "").put("room", course.optString("room")).put("StudentAbsences", new JSONArray())
							.put("StudentMarks", new JSONArray()).put("TeachingMaterials", new JSONArray()));
				}
			}
		}
	}

	private boolean inVacation(JSONObject term, LocalDate day) throws JSONException {
		for (JSONObject vacation : items("termvacations")) {
			if (vacation.optString("term_id").equals(term.getString("id"))
					&& !day.isBefore(parse(vacation.getString("startdate")).toLocalDate())
					&& !day.isAfter(parse(vacation.getString("enddate")).toLocalDate())) return true;
		}
		return false;
	}

	private boolean findLesson(JSONObject course, LocalDate day, String hour) throws JSONException {
		for (JSONObject lesson : items("courseitems")) {
			if (lesson.optString("course_id").equals(course.getString("id")) && lesson.optString("timetable_item_id").equals(hour)
					&& parse(lesson.getString("date")).toLocalDate().equals(day)) return true;
		}
		return false;
	}

	private List<JSONObject> items(String res) throws JSONException {
		JSONArray list = state.getJSONArray(res);
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) items.add(list.getJSONObject(i));
		return items;
	}

	private JSONObject find(String res, String id) throws JSONException {
		for (JSONObject item : items(res)) if (item.optString("id").equals(id)) return item;
		return null;
	}

	private static JSONObject need(JSONObject item, String what) {
		if (item == null) throw new Fail(4, what + " nicht gefunden");
		return item;
	}

	private static List<String> names(JSONObject json) {
		List<String> names = new ArrayList<>();
		json.keys().forEachRemaining(names::add);
		return names;
	}

	/** Ids come from one counter, so lessons, vacations and appointments never share one. */
	private String newId() throws JSONException {
		int id = state.optInt("next_id", 1000);
		state.put("next_id", id + 1);
		return String.valueOf(id);
	}

	/** Reads "2026-12-15", "2026-12-15 08:00" or "2026-12-15 08:00:00" (year not padded). */
	private static LocalDateTime parse(String text) {
		String[] p = text.trim().split("[-: ]");
		int[] v = new int[6];
		for (int i = 0; i < 6; i++) v[i] = i < p.length ? Integer.parseInt(p[i]) : 0;
		return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
	}
}
