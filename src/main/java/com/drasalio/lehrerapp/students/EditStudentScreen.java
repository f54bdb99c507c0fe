package com.drasalio.lehrerapp.students;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.CourseSortKey;
import com.drasalio.lehrerapp.model.Gender;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.PhotoProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits an existing student, or creates one when loadStudent returns null. loadData fills the form
 * and builds three arrays that follow the subject-sorted course list index by index. The photo,
 * gender, birthday and course dialogs write straight into the student or into selectedCourses.
 * Saving trims the text fields, passes them to student.populate and calls updateStudent or
 * createStudent with a StudentUpdatedReceiver.
 */
public class EditStudentScreen extends Screen implements DatePickerDialog.OnDateSetListener,
		DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener,
		View.OnClickListener {

	private EditText firstNameView;
	private EditText lastNameView;
	private EditText streetView;
	private EditText zipView;
	private EditText cityView;
	private EditText phoneView;
	private EditText mobileView;
	private EditText emailView;
	private EditText noteView;

	TextView genderView;
	private TextView coursesView;
	private TextView birthdayView;

	ImageView portrait;
	private View add;
	private View delete;
	/**
	 * Parallel to courses: entry i is true when course i is in the student's classrooms at load
	 * time.
	 */
	boolean[] initialCourses;
	/**
	 * The same array is handed to the multi-choice dialog, and every check change is written back
	 * into it.
	 */
	boolean[] selectedCourses;
	List courses;
	private boolean isExisting;
	/**
	 * Set when a save starts so that repeated save taps return early; cleared here only when
	 * validation fails.
	 */
	boolean saving;
	Student student;
	private CharSequence[] courseNames;
	/**
	 * Set only after a photo has been picked successfully; on save, a SMALL thumbnail is generated
	 * from it.
	 */
	Uri photoUri;

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.STUDENTS_EDIT;
	}

	@Override
	protected final ContentFragment getParentItem() {
		// An existing student returns to the default parent, which receives the student in
		// onBeforeNavigateUp; a new student returns to the student list.
		return isExisting && student != null ? super.getParentItem()
				: ContentFragment.STUDENTS;
	}

	@Override
	protected final void onBeforeNavigateUp(Screen parent) {
		if (isExisting && student != null) {
			parent.withData(student);
		}
	}

	@Override
	protected final void initViews(View view) {
		portrait = (ImageView) view.findViewById(R.id.IvPortrait);
		delete = view.findViewById(R.id.IvDeleteImage);
		add = view.findViewById(R.id.IvAddImage);

		firstNameView = (EditText) view.findViewById(R.id.EtFirstName);
		lastNameView = (EditText) view.findViewById(R.id.EtLastName);
		streetView = (EditText) view.findViewById(R.id.EtStreet);
		zipView = (EditText) view.findViewById(R.id.EtZip);
		cityView = (EditText) view.findViewById(R.id.EtCity);
		phoneView = (EditText) view.findViewById(R.id.EtPhone);
		mobileView = (EditText) view.findViewById(R.id.EtMobile);
		emailView = (EditText) view.findViewById(R.id.EtEmail);
		noteView = (EditText) view.findViewById(R.id.EtNote);

		genderView = (TextView) view.findViewById(R.id.TvGender);
		coursesView = (TextView) view.findViewById(R.id.TvCourses);
		birthdayView = (TextView) view.findViewById(R.id.TvBirthday);

		portrait.setOnClickListener(this);
		genderView.setOnClickListener(this);
		coursesView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		student = loadStudent();
		if (student == null) {
			student = new Student();
			isExisting = false;
		} else {
			// The form edits the object returned by copy(), not the instance loadStudent returned.
			student = student.copy();
			isExisting = true;
		}

		// The sort fixes the index order shared by courses, courseNames and both boolean arrays;
		// for example, the course at index 2 is labelled courseNames[2] and checked according to
		// selectedCourses[2].
		courses = AppUtils.sortedCopy(ModelRepository.getCourses(),
				CourseSortKey.SUBJECT);
		int size = courses.size();
		courseNames = new CharSequence[size];
		initialCourses = new boolean[size];
		selectedCourses = new boolean[size];

		final List classrooms = student.getClassrooms();
		for (int i = 0; i < courses.size(); ++i) {
			Lesson course = (Lesson) courses.get(i);
			courseNames[i] = course.getTag();
			initialCourses[i] = classrooms.contains(course);
			selectedCourses[i] = initialCourses[i];
		}

		// A true result means a picture was loaded, so the delete icon is shown instead of the add
		// icon.
		if (student.loadImageOrPlaceholder(getActivity(), portrait)) {
			add.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
		}

		// A new student keeps the layout's default texts.
		if (isExisting) {
			firstNameView.setText(student.getFirstName());
			lastNameView.setText(student.getLastName());
			streetView.setText(student.getStreet());
			zipView.setText(student.getZip());
			cityView.setText(student.getCity());
			phoneView.setText(student.getPhone());
			mobileView.setText(student.getMobile());
			emailView.setText(student.getEmail());
			noteView.setText(student.getNote());

			final String coursesText = student.getClassroomNames(false);
			if (!coursesText.isEmpty()) {
				coursesView.setText(coursesText);
			}

			genderView.setText(student.getGender().getLabelResId());

			if (student.getBirthday() != null) {
				birthdayView.setText(AppUtils
					.formatDate(student.getBirthday()));
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		new StudentPortraitHolder(this, portrait);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// A save already in progress makes a repeated tap fall through without saving again.
			if (saving) {
				return super.onOptionsItemSelected(item);
			}

			saving = true;
			final String lastName = getText(lastNameView);
			// Only the trimmed last name is required; every other field may be empty.
			if (lastName.isEmpty()) {
				showMessage(R.string.toast_invalid_name);
				saving = false;
				return super.onOptionsItemSelected(item);
			}
			if (student != null) {
				// The full image was already set in onActivityResult; the small thumbnail is made
				// here from the same URI.
				if (photoUri != null) {
					student.setThumbnail(PhotoProvider.loadBase64(photoUri,
							getActivity(),
							com.drasalio.lehrerapp.util.ThumbnailSize.SMALL));
				}

				// Text fields come from the form, while image, thumbnail, birthday and gender are
				// passed back from the student because the handlers set them there directly.
				student.populate(
						getText(lastNameView),
						getText(firstNameView),
						getText(noteView),
						student.getImage(),
						student.getThumbnail(),
						getText(emailView),
						getText(streetView),
						getText(zipView),
						getText(cityView),
						getText(phoneView),
						getText(mobileView),
						student.getBirthday(),
						student.getGender());

				if (isExisting) {
					ModelRepository.updateStudent(student,
							new StudentUpdatedReceiver(this),
							getActivity());
				} else {
					ModelRepository.createStudent(student,
							new StudentUpdatedReceiver(this));
				}
			}
			
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public static String getText(EditText etText) {
		return AppUtils.getTrimmedText(etText);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while a progress dialog is showing or before loadData has created a
		// student.
		if (!AppUtils.isProgressShowing() && student != null) {
			switch (v.getId()) {
			case R.id.IvPortrait:
				// a tap on an existing photo removes it, otherwise a new one is picked
				if (student.getImage() != null && !student.getImage().isEmpty()) {
					// Clearing photoUri as well means a later save does not rebuild a thumbnail
					// from the removed photo.
					student.setImage("");
					student.setThumbnail("");
					photoUri = null;
					add.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					portrait.setImageResource(R.drawable.nopic_ph);
				} else {
					pickPhoto();
				}
				break;

			case R.id.TvGender:
				final AlertDialog.Builder genderPicker = new AlertDialog.Builder(
						getActivity());
				genderPicker.setInverseBackgroundForced(true);
				genderPicker.setTitle(R.string.label_set_gender);
				// Item index 0 is FEMALE and index 1 is MALE; TypeDialogListener receives that
				// index.
				genderPicker.setItems(new CharSequence[] {
						Gender.FEMALE.toString(), Gender.MALE.toString() },
						new TypeDialogListener(this));
				genderPicker.show();
				break;

			case R.id.TvCourses:
				final AlertDialog.Builder coursePicker = new AlertDialog.Builder(
						getActivity());
				coursePicker.setInverseBackgroundForced(true);
				coursePicker.setTitle(R.string.label_assign_courses);
				coursePicker.setMultiChoiceItems(courseNames,
						selectedCourses, this);
				coursePicker.setPositiveButton(R.string.label_ok, this);
				coursePicker.show();
				break;

			case R.id.TvBirthday:
				Calendar birthday = student.getBirthday();
				// With no birthday set, the picker opens on today's date ten years back.
				if (birthday == null) {
					birthday = Calendar.getInstance();
					birthday.add(Calendar.YEAR, -10);
				}
				new DatePickerDialog(getActivity(), this, birthday
						.get(Calendar.YEAR), birthday.get(Calendar.MONTH),
						birthday.get(Calendar.DAY_OF_MONTH)).show();
				break;
			}
		}
	}

	private void pickPhoto() {
		final List<Intent> intents = new ArrayList<Intent>();
		// One explicit capture intent is built for each activity that handles
		// ACTION_IMAGE_CAPTURE, each carrying PhotoProvider's output extra.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		for (ResolveInfo res : getActivity().getPackageManager()
				.queryIntentActivities(intent, 0)) {
			final Intent cameraIntent = new Intent(intent);
			cameraIntent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			cameraIntent.setPackage(res.activityInfo.packageName);
			PhotoProvider.addOutputExtra(cameraIntent);
			intents.add(cameraIntent);
		}

		// The action is then replaced by ACTION_GET_CONTENT for image/jpeg, and the chooser lists
		// the camera intents as extra initial choices.
		intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/jpeg");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		intent = Intent.createChooser(intent,
				getString(R.string.label_select_source));
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));

		// Request code 0; onActivityResult does not check it and reacts only to RESULT_OK.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A null intent, or one whose action is ACTION_IMAGE_CAPTURE, is treated as a camera
			// result and read through newPhotoUri; otherwise the returned URI goes to
			// copyRotatedPhoto.
			final boolean isCamera = data == null
					|| (data.getAction() != null
					&& data.getAction().equals(
							MediaStore.ACTION_IMAGE_CAPTURE));

			final Uri selectedImageUri = isCamera ? PhotoProvider
					.newPhotoUri(getActivity()) : PhotoProvider
					.copyRotatedPhoto(data.getData(), getActivity());
			if (selectedImageUri != null) {
				// Asks the media scanner to index the file at this URI.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(selectedImageUri);
				getActivity().sendBroadcast(mediaScanIntent);

				Bitmap selectedBitmap = PhotoProvider.loadBitmap(
						selectedImageUri, getActivity(),
						com.drasalio.lehrerapp.util.ThumbnailSize.NONE);
				if (selectedBitmap != null) {
					// The full-size bitmap (ThumbnailSize.NONE) is stored as Base64; the thumbnail
					// waits until save.
					student.setImage(PhotoProvider
							.bitmapToBase64(selectedBitmap));
					add.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					portrait.setImageBitmap(selectedBitmap);
					photoUri = selectedImageUri;
				} else {
					showMessage(R.string.toast_photo_selection_failed);
				}
			} else {
				showMessage(R.string.toast_photo_selection_failed);
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Calendar.getInstance supplies the time-of-day fields; set() changes only the date, and
		// monthOfYear is zero-based like Calendar.MONTH.
		if (student.getBirthday() == null) {
			student.setBirthday(Calendar.getInstance());
		}
		student.getBirthday().set(year, monthOfYear, dayOfMonth);
		birthdayView.setText(AppUtils.formatDate(student.getBirthday()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which indexes courses, so it writes the matching entry of selectedCourses.
		selectedCourses[which] = isChecked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Joins the tags of the checked courses in sorted order; for example, checked tags A and B
		// give "A, B", and no checked course restores the assign-courses label.
		String courseText = "";
		if (courses != null) {
			for (int i = 0; i < courses.size(); ++i) {
				if (selectedCourses[i]) {
					courseText += (courseText.length() > 0 ? ", "
							: "")
							+ ((Lesson) courses.get(i)).getTag();
				}
			}
		}
		if (courseText.length() > 0) {
			coursesView.setText(courseText);
		} else {
			coursesView.setText(R.string.label_assign_courses);
		}
	}
}
