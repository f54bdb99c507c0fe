/*
 * Runs the app against StubServer through AppTestBase and checks its sync paths end to end. These
 * are the first login and term load, a wrong password, a menu sync picking up a server-side
 * change, relogin after the server forgets tokens, queueing changes while the server is down and
 * replaying them, a restart from the cache files, error answers delivered to a ResultReceiver,
 * sync on a Wi-Fi connectivity broadcast, and the cancelling of duplicate requests. The test
 * thread reads and changes the server's JSON state only inside synchronized (server), and reads
 * the app's state through ModelRepository. Asynchronous outcomes are always awaited with waitUntil
 * and never assumed after one idle.
 */
package com.drasalio.lehrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.ListView;

import com.drasalio.lehrerapp.model.CalendarNote;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.settings.SettingsScreen;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.StubServer;

public class SyncTest extends AppTestBase {

	@Test
	public void firstStartLogsInAndLoadsTheChosenTerm() {
		startLoggedIn();
		// After the login the term with id "1" is current and its sample data fills courses,
		// students, appointments and notes.
		assertEquals("1", ModelRepository.getCurrentTerm().getId());
		assertEquals(3, ModelRepository.getCourses().size());
		assertFalse(ModelRepository.getStudents().isEmpty());
		assertFalse(ModelRepository.getAppointments().isEmpty());
		assertFalse(ModelRepository.getCalendarNotes().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheMessageAndAsksAgain() {
		startApp();
		// The first login dialog is kept so the wait below can tell a freshly shown dialog from
		// this one.
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		login(EMAIL, "falsch");
		waitUntil("login asked again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(errorShown(R.string.error_message_wrong_login));
		// The new login dialog keeps the e-mail that was typed, and no username is stored after
		// the failed attempt.
		assertEquals(EMAIL, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EtEmail)).getText().toString());
		assertNull(ModelRepository.getUsername());
		login(EMAIL, PASSWORD);
		// A successful login ends on the settings screen once the progress dialog of the first
		// sync is gone.
		waitUntil("settings after the sync", () -> currentScreen() instanceof SettingsScreen && !AppUtils.isProgressShowing());
		assertEquals(EMAIL, AppUtils.getEmail());
	}

	@Test
	public void syncFromTheMenuShowsAChangeMadeOnTheServer() throws Exception {
		startLoggedIn();
		openSection(MenuSection.STUDENTS);
		waitUntil("students listed", () -> shownLastNames().contains("Meyer"));
		synchronized (server) {
			// Student 51 is renamed on the server with a new modified value from server.stamp(),
			// while the app still lists the old name.
			JSONObject anna = serverItem("students", "51");
			anna.put("lastname", "Neumann").put("modified", server.stamp());
		}
		clickMenu(R.id.action_sync);
		// Both conditions are needed: the list must show the new name, and the sync's progress
		// dialog must be closed before the old name's absence is checked.
		waitUntil("renamed student listed", () -> !AppUtils.isProgressShowing() && shownLastNames().contains("Neumann"));
		assertFalse(shownLastNames().contains("Meyer"));
	}

	@Test
	public void unknownTokenLogsInAgainAndTheRequestGoesThrough() throws Exception {
		startLoggedIn();
		// The server no longer knows the app's token, so the note's request is expected to be
		// answered only after a relogin with the saved credentials.
		server.forgetTokens();
		addNote("Elternbriefe austeilen");
		waitUntil("note on the server", () -> serverNoteId("Elternbriefe austeilen") != null);
		// The locally created note must end up carrying the id the server gave it. The empty
		// pending list then shows the request went through and was not queued.
		waitUntil("note has the server's id", () -> appNote("Elternbriefe austeilen") != null
				&& appNote("Elternbriefe austeilen").getId().equals(serverNoteId("Elternbriefe austeilen")));
		assertTrue(ModelRepository.getPendingObjects().isEmpty());
	}

	@Test
	public void changeWhileTheServerIsDownIsQueuedAndSentByTheNextSync() throws Exception {
		startLoggedIn();
		// The port is kept so the server can be restarted where the app still sends its requests.
		int port = server.getPort();
		server.stop();
		addNote("Zeugnisse schreiben");
		// With the server stopped the new note is kept locally and queued as one pending object.
		waitUntil("note saved offline", () -> ModelRepository.getPendingObjects().size() == 1 && appNote("Zeugnisse schreiben") != null);
		assertTrue(appNote("Zeugnisse schreiben").isLocal());
		openSection(MenuSection.SETTINGS);
		clickMenu(R.id.action_pending_data);
		ListView pending = (ListView) activity.findViewById(R.id.LvSync);
		assertEquals(1, pending.getAdapter().getCount());
		assertEquals("Zeugnisse schreiben", ((CalendarNote) pending.getAdapter().getItem(0)).getTag());

		// The restarted server begins from sample-data.json again, so the note only reaches it
		// through the queued request sent by the menu sync.
		server = StubServer.start(port, new File("stubs/server/sample-data.json"));
		clickMenu(R.id.action_sync);
		waitUntil("queue sent", () -> !AppUtils.isProgressShowing() && serverNoteId("Zeugnisse schreiben") != null
				&& ModelRepository.getPendingObjects().isEmpty());
		waitUntil("note has the server's id", () -> appNote("Zeugnisse schreiben") != null
				&& appNote("Zeugnisse schreiben").getId().equals(serverNoteId("Zeugnisse schreiben")));
	}

	@Test
	public void restartShowsTheCachedDataWithoutLogin() throws Exception {
		startLoggedIn(true);
		// The cache files must all exist and the app must be idle before the server stops, because
		// the restart has only the cache to load from.
		waitUntil("cache written", () -> cacheWritten() && appIdle());
		int port = server.getPort();
		server.stop();
		restartApp();
		waitUntil("cached data loaded", () -> !AppUtils.isProgressShowing() && ModelRepository.getCourses().size() == 3);
		// Loading from the cache shows no login dialog.
		assertNull(ShadowDialog.getLatestDialog());
		openSection(MenuSection.STUDENTS);
		waitUntil("students listed", () -> shownLastNames().contains("Meyer"));
		// The saved credentials serve the relogin, as the restart left no token.
		server = StubServer.start(port, new File("stubs/server/sample-data.json"));
		addNote("Sprechstunde vorbereiten");
		waitUntil("note on the server", () -> serverNoteId("Sprechstunde vorbereiten") != null);
	}

	@Test
	public void serverErrorsReachTheSenderWithTheirMessages() throws Exception {
		startLoggedIn();
		server.touch("1");
		Result outOfSync = new Result();
		// The appointment itself, not a copy, is passed after server.touch("1"). The answer is
		// expected as code 1 with the out-of-sync message.
		ModelRepository.updateAppointment(ModelRepository.getAppointment("301"), outOfSync);
		synchronized (server) {
			JSONArray notes = server.state().getJSONArray("calendarnotes");
			// The loop runs backwards so that removing an element does not shift the next one past
			// the index.
			for (int i = notes.length() - 1; i >= 0; i--)
				if (notes.getJSONObject(i).getString("id").equals("401"))
					notes.remove(i);
		}
		Result notFound = new Result();
		ModelRepository.updateCalendarNote(ModelRepository.getCalendarNote("401").copy(), notFound);
		// Both receivers have no handler, so the ResultReceiverShadow runs onReceiveResult on the
		// sending thread. A code other than the initial -2 means an answer has arrived.
		waitUntil("answers", () -> outOfSync.code != -2 && notFound.code != -2);
		assertEquals(1, outOfSync.code);
		assertEquals(activity.getString(R.string.error_message_out_of_sync), outOfSync.data.getString("error_message"));
		assertEquals(1, notFound.code);
		// A note missing on the server yields code 1 with a server message containing "nicht
		// gefunden".
		assertTrue(notFound.data.getString("error_message").contains("nicht gefunden"));

		// An unknown token with a relogin that fails reports the login's error; nothing is queued.
		server.forgetTokens();
		synchronized (server) {
			// The account's password is changed so the automatic relogin with the saved
			// credentials fails.
			server.state().getJSONObject("account").put("password", "neu");
		}
		Result relogin = new Result();
		ModelRepository.createCalendarNote(new CalendarNote(null, "Heft einsammeln", Calendar.getInstance()), relogin);
		waitUntil("answer", () -> relogin.code != -2);
		assertEquals(1, relogin.code);
		// The failure carries both the error resource id under "error" and its text under
		// "error_message".
		assertEquals(R.string.error_login, relogin.data.getInt("error"));
		assertEquals(activity.getString(R.string.error_message_wrong_login), relogin.data.getString("error_message"));
		assertTrue(ModelRepository.getPendingObjects().isEmpty());
	}

	@Test
	public void queuedChangesSurviveARestartAndTheReplayAdoptsTheServersId() throws Exception {
		startLoggedIn();
		int port = server.getPort();
		server.stop();
		addNote("Klassenfahrt planen");
		// The server is down, so the created note is the single pending object. The wait also
		// needs it shown in the notes list that the save returns to.
		waitUntil("note listed", () -> ModelRepository.getPendingObjects().size() == 1 && listedNote("Klassenfahrt planen") >= 0);
		int at = listedNote("Klassenfahrt planen");
		((ListView) activity.findViewById(R.id.LvNotes)).performItemClick(null, at, at);
		idle();
		((EditText) activity.findViewById(R.id.EtNote)).setText("Klassenfahrt buchen");
		clickMenu(R.id.action_save);
		waitUntil("edit listed", () -> ModelRepository.getPendingObjects().size() == 2 && listedNote("Klassenfahrt buchen") >= 0);
		// The app is left idle before the restart so the pending queue is on disk to be read back.
		waitUntil("cache written", AppTestBase::appIdle);

		restartApp();
		// Both queued changes, the create and the edit, survive the restart.
		waitUntil("pending changes read back", () -> ModelRepository.getPendingObjects().size() == 2 && !AppUtils.isProgressShowing());
		server = StubServer.start(port, new File("stubs/server/sample-data.json"));
		// Logging in on the restarted server replays the queue. In the end the note is no longer
		// local and has the server's id, the server holds only the edited text, and the first text
		// is absent.
		login(EMAIL, PASSWORD);
		waitUntil("queue sent", () -> !AppUtils.isProgressShowing() && ModelRepository.getPendingObjects().isEmpty()
				&& appNote("Klassenfahrt buchen") != null && !appNote("Klassenfahrt buchen").isLocal());
		assertEquals(appNote("Klassenfahrt buchen").getId(), serverNoteId("Klassenfahrt buchen"));
		assertNull(serverNoteId("Klassenfahrt planen"));
	}

	@Test
	public void connectivityChangeSyncsOnWifiOnly() throws Exception {
		startLoggedIn();
		synchronized (server) {
			// Student 51 is renamed on the server so a sync can be seen in the repository.
			serverItem("students", "51").put("lastname", "Neumann").put("modified", server.stamp());
		}
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// First a mobile connection: the broadcast is processed, yet no sync starts and the old
		// name stays.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(AppUtils.isProgressShowing());
		assertEquals("Meyer", ModelRepository.getStudent("51").getLastName());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("synced on Wi-Fi", () -> !AppUtils.isProgressShowing() && ModelRepository.getStudent("51") != null
				&& "Neumann".equals(ModelRepository.getStudent("51").getLastName()));
	}

	@Test
	public void aRequestLikeOneStillRunningIsCancelledUntilThatOneEnds() throws Exception {
		startLoggedIn();
		Result first = new Result(), second = new Result(), third = new Result();
		// The three updates of appointment 301 are sent while this thread holds the server's
		// monitor. The second and third answers arrive synchronously with -1 through the
		// handler-less receivers, so they are checked here before the first request is answered.
		synchronized (server) {
			ModelRepository.updateAppointment(ModelRepository.getAppointment("301").copy(), first);
			ModelRepository.updateAppointment(ModelRepository.getAppointment("301").copy(), second);
			ModelRepository.updateAppointment(ModelRepository.getAppointment("301").copy(), third);
			assertEquals(-1, second.code);
			assertEquals(-1, third.code);
		}
		// The first request gets code 2. An identical request sent after it has ended is no longer
		// cancelled and gets code 2 as well.
		waitUntil("first answered", () -> first.code == 2);
		Result after = new Result();
		ModelRepository.updateAppointment(ModelRepository.getAppointment("301").copy(), after);
		waitUntil("next answered", () -> after.code == 2);
	}

	/** Collects one answer on the sending thread. */
	private static final class Result extends ResultReceiver {
		volatile Bundle data;
		/**
		 * -2 is the value before any answer; the tests wait for it to change.
		 */
		volatile int code = -2;

		Result() {
			// A null handler makes the ResultReceiverShadow deliver the answer during send itself.
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// data is written before code, so a reader that sees the new code through the volatile
			// read also sees the bundle.
			data = resultData;
			code = resultCode;
		}
	}

	/** Every cache file of the term exists. */
	private boolean cacheWritten() {
		// The term-wide cache files, plus three per course, for example courses7.json,
		// courseitems7.json and markcategories7.json for a course with id 7, all in the app's
		// files directory.
		List<String> names = new ArrayList<>(Arrays.asList("timetableitems", "subjects", "grades",
				"markcategories", "termvacations", "appointments", "courses", "students", "calendarnotes"));
		// Reads the current course list, so it must run after the term is loaded.
		for (Lesson course : (Collection<Lesson>) ModelRepository.getCourses())
			names.addAll(Arrays.asList("courses" + course.getId(), "courseitems" + course.getId(), "markcategories" + course.getId()));
		for (String name : names)
			if (!new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".json").exists())
				return false;
		return true;
	}

	/** Calendar, its notes button, "add" in the notes list, the text, save. */
	private void addNote(String text) {
		openSection(MenuSection.CALENDAR);
		click(R.id.IbCalendarNotes);
		clickMenu(R.id.action_add_note);
		((EditText) activity.findViewById(R.id.EtNote)).setText(text);
		clickMenu(R.id.action_save);
	}

	/**
	 * Scans every dialog shown so far, not only the latest, for an AlertDialog whose message
	 * equals the resource's text. String.valueOf turns a null message into "null", which matches
	 * no message.
	 */
	private boolean errorShown(int messageRes) {
		String message = activity.getString(messageRes);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getMessage())))
				return true;
		}
		return false;
	}

	private List<String> shownLastNames() {
		List<String> names = new ArrayList<>();
		ListView list = (ListView) activity.findViewById(R.id.LvStudents);
		// The list is null when the students screen is not shown, which gives an empty result
		// instead of an exception. Heading rows are skipped.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Student student = (Student) list.getAdapter().getItem(i);
			if (!student.isHeading())
				names.add(student.getLastName());
		}
		return names;
	}

	/** The position of the note in the shown notes list, or -1. */
	private int listedNote(String text) {
		ListView list = (ListView) activity.findViewById(R.id.LvNotes);
		// Matches the note's tag against the text. A null list, with the notes screen not shown,
		// yields -1.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			if (text.equals(((CalendarNote) list.getAdapter().getItem(i)).getTag()))
				return i;
		return -1;
	}

	private static CalendarNote appNote(String text) {
		for (CalendarNote note : (Collection<CalendarNote>) ModelRepository.getCalendarNotes())
			if (text.equals(note.getTag()))
				return note;
		return null;
	}

	/**
	 * Server notes keep their text under "text"; the id of the first match is returned as a
	 * string, or null when none matches.
	 */
	private String serverNoteId(String text) {
		// The server's state is read only under its monitor, as everywhere in these tests.
		synchronized (server) {
			JSONArray notes = server.state().optJSONArray("calendarnotes");
			for (int i = 0; i < notes.length(); i++)
				if (text.equals(notes.optJSONObject(i).optString("text")))
					return notes.optJSONObject(i).optString("id");
		}
		return null;
	}
}
