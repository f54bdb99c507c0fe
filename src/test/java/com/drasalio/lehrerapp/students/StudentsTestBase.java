package com.drasalio.lehrerapp.students;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasalio.lehrerapp.AppTestBase;
import com.drasalio.lehrerapp.MenuSection;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.Student;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Ways through the students section shared by its tests. */
abstract class StudentsTestBase extends AppTestBase {

	/**
	 * The list loads after the section opens, so the first non-empty list is waited for.
	 */
	protected void openStudents() {
		startLoggedIn();
		openSection(MenuSection.STUDENTS);
		waitUntil("students listed", () -> !rows().isEmpty());
	}

	protected void openStudent(String name) {
		openStudents();
		ListView list = list();
		// rows() counts heading rows just as the adapter does, so its index is the adapter
		// position to click.
		int at = rows().indexOf(name);
		list.performItemClick(null, at, at);
		idle();
		assertTrue(shownScreen() instanceof StudentDetailsScreen);
	}

	/** Acts as a camera app chosen in the chooser: writes a photo to the file the app names. */
	protected void takeCameraPhoto() throws Exception {
		// Registers an activity for image capture so that the app finds a camera to offer.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.name = "org.example.camera.Capture";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(R.id.IvPortrait);
		// The camera intent is the chooser's first initial intent, and its EXTRA_OUTPUT is the
		// file the app will read.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(jpeg(120, 160, 0).toPath(), new File(target.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no intent, because the photo is already in the file the app named.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		idle();
	}

	/** Acts as a gallery app chosen in the chooser: hands back a content URI of the photo. */
	protected void pickFromGallery(File photo) throws Exception {
		click(R.id.IvPortrait);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The content URI only serves as a key: registerInputStream makes the resolver give the
		// photo's bytes for it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	/**
	 * The media store, another app: Android hands a camera a file's output through its scan
	 * (Intent.migrateExtraStreamToClipData), which here keeps the file itself.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Clicking through the list's own path makes a single-choice dialog take the row and a
	 * multi-choice one toggle the row's check.
	 */
	protected void chooseInDialog(int position) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		idle();
	}

	/**
	 * setText runs the field's text watchers at once; no idle follows, so any work they post waits
	 * for the next idle or wait.
	 */
	protected void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Matches the exact last name and returns the first match, or null when none matches, which
	 * lets a removal be checked; callers hold the server's lock.
	 */
	protected JSONObject serverStudent(String lastName) throws Exception {
		JSONArray students = server.state().getJSONArray("students");
		for (int i = 0; i < students.length(); i++)
			if (students.getJSONObject(i).getString("lastname").equals(lastName))
				return students.getJSONObject(i);
		return null;
	}

	protected ListView list() {
		return (ListView) activity.findViewById(R.id.LvStudents);
	}

	/** The list's rows: a heading's text or a student's full name. */
	protected List<String> rows() {
		List<String> rows = new ArrayList<>();
		// Returns an empty list rather than failing while the list or its adapter is not there
		// yet, so waitUntil can poll it.
		for (int i = 0; list() != null && list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
			Student row = (Student) list().getAdapter().getItem(i);
			// Headings are Student objects too, and they hold their text in the last name.
			rows.add(row.isHeading() ? row.getLastName() : row.getFullName());
		}
		return rows;
	}

	/** The texts a list's rows show (headers left out), each row's visible texts joined by " ". */
	protected static List<String> shownRows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Starting at the header count skips the header views, since the positions count them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			collectTexts(list.getAdapter().getView(i, null, list), row);
			// trim drops the space that is put before each text.
			rows.add(row.toString().trim());
		}
		return rows;
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Hidden views and their children add nothing, and EditText contents are left out, so a
		// row of mark fields shows only its label.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && !(view instanceof EditText))
			out.append(' ').append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), out);
	}

	/** Taps the list row that shows the text. */
	protected static void tapRow(ListView list, String text) {
		// A missing text gives -1 plus the header count, which is below the first row, and the
		// assert then lists what is shown.
		int at = shownRows(list).indexOf(text) + list.getHeaderViewsCount();
		assertTrue("row shows: " + text + " in " + shownRows(list), at >= list.getHeaderViewsCount());
		list.performItemClick(null, at, at);
		idle();
	}

	/** Chooses the lesson in a lesson spinner. */
	protected static void chooseLesson(Spinner spinner, String lessonId) {
		// Every row is checked, so if an id repeats, the last match wins.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (((Lesson2) spinner.getAdapter().getItem(i)).getId().equals(lessonId))
				spinner.setSelection(i);
		idle();
	}

	/** A lesson's marks or absences on the server as "student:category=value" or "student:lateness,authorised,note". */
	protected String serverEntries(String lessonId, String key) {
		// The lock lets this run inside a waitUntil condition while the server may be answering;
		// checked exceptions are wrapped because such a condition cannot throw them.
		synchronized (server) {
			try {
				JSONArray entries = serverItem("courseitems", lessonId).getJSONArray(key);
				List<String> out = new ArrayList<>();
				for (int i = 0; i < entries.length(); i++) {
					JSONObject e = entries.getJSONObject(i);
					// An entry with a mark key is a mark; any other entry is an absence.
					out.add(e.getString("student_id") + ":" + (e.has("mark") ? e.getString("mark_category_id") + "=" + e.getString("mark")
							: e.get("lateness") + "," + e.get("authorised") + "," + e.get("note")));
				}
				return out.toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected String text(int id) {
		TextView view = (TextView) activity.findViewById(id);
		// null for a hidden view, so an equality check on it fails.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** A JPEG photo of the size, with an EXIF orientation if not 0. */
	protected File jpeg(int width, int height, int orientation) throws Exception {
		// The file goes into the app's cache folder and is not deleted here.
		File file = File.createTempFile("photo", ".jpg", activity.getCacheDir());
		// A blank image is enough because only its size matters; it is RGB because JPEG holds no
		// alpha.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}
}
