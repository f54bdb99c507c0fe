/*
 * Tests the settings section: the term spinner, the links in its texts, a sync started from its
 * link, and the list of changes queued while offline. That list is built from ModelRepository's
 * pending objects and must look the same after a restart. pendingRows reopens settings and its
 * pending menu on each call and reads every row as type, name and time.
 */
package com.drasalio.lehrerapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.MenuSection;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings section: terms, sync link, links, and the changes not yet sent. */
public class SettingsTest extends AppTestBase {

	@Test
	public void showsTheTermsWithTheCurrentOneAndSyncsFromItsLink() throws Exception {
		startLoggedIn();
		openSection(MenuSection.SETTINGS);
		Spinner terms = (Spinner) activity.findViewById(R.id.STerms);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < terms.getAdapter().getCount(); i++)
			shown.add(((TextView) terms.getAdapter().getView(i, null, terms).findViewById(android.R.id.text1)).getText().toString());
		// A placeholder takes position 0, so the current term is preselected at position 1.
		assertEquals("[Bitte wählen, 2026/27 1. Halbjahr, 2026/27 2. Halbjahr]", shown.toString());
		assertEquals(1, terms.getSelectedItemPosition());
		// A non-empty URL list means the text holds a link.
		assertTrue(((TextView) activity.findViewById(R.id.TvSettingsCaption)).getUrls().length > 0);
		assertTrue(((TextView) activity.findViewById(R.id.TvSettingsNote)).getUrls().length > 0);

		synchronized (server) {
			JSONObject event = serverItem("appointments", "301");
			// The event is changed with a fresh modified stamp, and the next sync must bring the
			// new title into the model.
			event.put("title", "Elternabend 7b verschoben").put("modified", server.stamp());
			server.touch("1");
		}
		click(R.id.TvSync);
		waitUntil("changed event synced", () -> !AppUtils.isProgressShowing()
				&& "Elternabend 7b verschoben".equals(ModelRepository.getAppointment("301").getTag()));
	}

	@Test
	public void listsTheChangesSavedOfflineAlsoAfterARestart() throws Exception {
		startLoggedIn(true);
		assertTrue(pendingRows().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.TvEmpty).getVisibility());
		// With the server stopped, saves are queued as pending changes.
		server.stop();
		openSection(MenuSection.CALENDAR);
		click(R.id.IbCalendarNotes);
		clickMenu(R.id.action_add_note);
		((EditText) activity.findViewById(R.id.EtNote)).setText("Zeugnisse schreiben");
		clickMenu(R.id.action_save);
		// Also waits for the app to be idle before the next step touches the notes list.
		waitUntil("first change queued", () -> ModelRepository.getPendingObjects().size() == 1 && appIdle());
		ListView notes = (ListView) activity.findViewById(R.id.LvNotes);
		int at = -1;
		// Finds the note by its tag, long-clicks it and confirms the deletion in the dialog shown.
		for (int i = 0; i < notes.getAdapter().getCount(); i++)
			if ("Bücher in der Bibliothek abgeben".equals(((com.drasalio.lehrerapp.model.Entity) notes.getAdapter().getItem(i)).getTag()))
				at = i;
		notes.getOnItemLongClickListener().onItemLongClick(notes, null, at, at);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("second change queued", () -> ModelRepository.getPendingObjects().size() == 2);

		List<String> before = pendingRows();
		assertEquals(2, before.size());
		// Rows show the type as a German label and the note's text, followed by a time.
		assertTrue(before.get(0), before.get(0).startsWith("Notiz Hinzufügen | Zeugnisse schreiben | "));
		assertTrue(before.get(1), before.get(1).startsWith("Notiz Löschen | Bücher in der Bibliothek abgeben | "));

		restartApp();
		// The pending changes are read back after the restart; the rows, times included, must
		// match.
		waitUntil("pending changes read back", () -> !AppUtils.isProgressShowing() && ModelRepository.getPendingObjects().size() == 2);
		assertEquals(before, pendingRows());
		// The empty hint is hidden once rows exist.
		assertEquals(View.GONE, activity.findViewById(R.id.TvEmpty).getVisibility());
	}

	// --- helpers

	/** Settings, its menu "pending changes"; each row as "type | name | time". */
	private List<String> pendingRows() {
		openSection(MenuSection.SETTINGS);
		clickMenu(R.id.action_pending_data);
		assertTrue(shownScreen() instanceof SyncScreen);
		ListView list = (ListView) activity.findViewById(R.id.LvSync);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is joined as "type | name | time".
			rows.add(text(row, R.id.TvType) + " | " + text(row, R.id.TvName) + " | " + text(row, R.id.TvTime));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
