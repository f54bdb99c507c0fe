/*
 * Base for Robolectric tests that run the whole app against a StubServer loaded from the sample
 * JSON file. Each test gets a fresh server, URL properties that point to it and reset statics,
 * then starts MainActivity and drives it through the helpers below. Because the app works on
 * background threads, idle and waitUntil alternate runs of the main looper with real sleeps.
 */
package com.drasalio.lehrerapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasalio.lehrerapp.calendar.CalendarScreen;
import com.drasalio.lehrerapp.calendar.CalendarScreen2;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.ReminderScheduler;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Starts the stand-in server with the sample data on a port of its own, points the app at it and
 * drives MainActivity as a user would. The app keeps its model in static fields, which live on
 * between the tests of one Robolectric sandbox, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Credentials that startLoggedIn types into the login dialog.
	 */
	protected static final String EMAIL = "lehrer@schule.example";
	protected static final String PASSWORD = "geheim123";

	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		// Port 0 leaves the choice of port to StubServer, whose getPort reports the one in use.
		server = StubServer.start(0, new File("stubs/server/sample-data.json"));
		String base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("lehrerapp.api.url", base + "/api2/public/");
		System.setProperty("lehrerapp.media.url", base + "/media/students/");
		// Statics are reset here as well as in restartApp, so a test never sees the previous
		// test's model.
		resetAppStatics();
		// The drawer opens by itself until it has been opened once; its animation never ends here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("navigation_drawer_learned", true).commit();
	}

	/**
	 * The model lives in static fields that the next test shares, so a test ends only when no
	 * thread of the app's runs any more.
	 */
	@After
	public void stopServer() {
		// Fails the test after 20 s if an app thread keeps running; only then are the activity and
		// the server torn down.
		waitUntil("the app's threads", AppTestBase::appIdle);
		// Null when the test never started the app.
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	/** Starts MainActivity as the launcher does. */
	protected MainActivity startApp() {
		// setup runs the activity through create, start and resume and makes it visible; idle then
		// runs whatever that posted.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Answers the login dialog. */
	protected void login(String email, String password) {
		// The latest dialog must be the login dialog; restartApp resets ShadowDialog so that an
		// old dialog isn't found here.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("login dialog shows", dialog != null && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.EtEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.EtPassword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Closes MainActivity and starts it again as after a new start of the process. */
	protected void restartApp() throws Exception {
		// Shared preferences and files are not reset, so what the app saved there survives, as
		// after a real process restart.
		controller.pause().stop().destroy();
		resetAppStatics();
		// Without this reset, getLatestDialog would still return the previous run's dialog.
		ShadowDialog.reset();
		startApp();
	}

	protected void startLoggedIn() {
		startLoggedIn(false);
	}

	/**
	 * First start: logs in, waits for the sync that leads to the settings, chooses the first term
	 * there and waits until its data has loaded. The term switch shows no progress toast within
	 * 500 ms of the last one, so this also waits for the switch's end, when its receiver has
	 * refreshed the screen.
	 */
	protected void startLoggedIn(boolean savePassword) {
		startApp();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.CbSavePassword)).setChecked(savePassword);
		login(EMAIL, PASSWORD);
		waitUntil("settings after the first sync", () -> currentScreen() instanceof com.drasalio.lehrerapp.settings.SettingsScreen
				&& !AppUtils.isProgressShowing());
		Spinner terms = (Spinner) activity.findViewById(R.id.STerms);
		// Position 1 of the term spinner; the wait below covers the load that this selection
		// starts.
		terms.setSelection(1);
		idle();
		waitUntil("term loaded", () -> ModelRepository.getCurrentTerm() != null && !AppUtils.isProgressShowing()
				&& !ModelRepository.getCourses().isEmpty() && !Screen.isRefreshPending());
	}

	/** The item of the server's state with this id. */
	protected JSONObject serverItem(String collection, String id) {
		// Reads the state under the server object's monitor; returns null when no item has the id.
		synchronized (server) {
			JSONArray items = server.state().optJSONArray(collection);
			for (int i = 0; i < items.length(); i++)
				if (id.equals(items.optJSONObject(i).optString("id")))
					return items.optJSONObject(i);
		}
		return null;
	}

	protected Screen currentScreen() {
		return Screen.getCurrentScreen();
	}

	/** The screen in MainActivity's container (the calendar's pages are screens inside it). */
	protected Screen shownScreen() {
		return (Screen) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Chooses a section in the drawer's list. */
	protected void openSection(MenuSection section) {
		ListView list = (ListView) activity.findViewById(R.id.LvDrawer);
		// The row view, position and id all come from the ordinal, so MenuSection must list its
		// sections in the drawer's row order.
		list.performItemClick(list.getChildAt(section.ordinal()), section.ordinal(), section.ordinal());
		idle();
	}

	protected void clickMenu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected void click(int viewId) {
		View view = activity.findViewById(viewId);
		assertTrue("view shows: " + activity.getResources().getResourceEntryName(viewId), view != null);
		view.performClick();
		idle();
	}

	/**
	 * Runs the main looper and lets Screen's 100 ms transition lock pass, so the next navigation is
	 * taken.
	 */
	protected static void idle() {
		// The first idle runs queued work, the 120 ms sleep outlasts the lock, and the second idle
		// runs what background threads posted in the meantime.
		shadowOf(Looper.getMainLooper()).idle();
		sleep(120);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// Real sleeps give the app's background threads time to progress between looper runs.
			sleep(20);
		}
		// One more run handles what was posted as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** No thread runs the app's code besides the test's own. */
	protected static boolean appIdle() {
		// A thread counts as busy while any stack frame lies in the app's package. The test thread
		// is left out because this class sits in that package too, and pool threads waiting with
		// no app frame count as idle.
		return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.drasalio.lehrerapp.")));
	}

	/** The app's static state as at a new start of the process. */
	protected static void resetAppStatics() throws Exception {
		// The three fields set below come after the generic reset and override whatever it left.
		resetStatics(ModelRepository.class);
		resetStatics(Screen.class);
		resetStatics(AppUtils.class);
		resetStatics(ReminderScheduler.class);
		setStatic(ModelRepository.class, "authToken", "invalid");
		setStatic(CalendarScreen2.class, "currentType", ContentFragment.CALENDAR_DAY);
		setStatic(CalendarScreen.class, "currentDate", null);
	}

	private static void resetStatics(Class<?> type) throws Exception {
		// getDeclaredFields covers only this class's own fields, not inherited statics.
		for (Field field : type.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod))
				continue;
			field.setAccessible(true);
			Object value = field.get(null);
			// Maps and collections are emptied in place even when final, so other holders see them
			// empty. Other final fields keep their values. boolean, long and int go to zero.
			// String and app types that aren't enums, such as a static Lesson, become null, while
			// enums and library types stay as they were.
			if (value instanceof Map)
				((Map<?, ?>) value).clear();
			else if (value instanceof Collection)
				((Collection<?>) value).clear();
			else if (Modifier.isFinal(mod))
				continue;
			else if (field.getType() == boolean.class)
				field.setBoolean(null, false);
			else if (field.getType() == long.class)
				field.setLong(null, 0);
			else if (field.getType() == int.class)
				field.setInt(null, 0);
			else if (field.getType() == String.class || field.getType().getName().startsWith("com.drasalio") && !field.getType().isEnum())
				field.set(null, null);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A renamed field makes getDeclaredField throw NoSuchFieldException, which fails the
		// setup.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
