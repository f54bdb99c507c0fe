/*
 * Shows one student's profile and routes to that student's marks, absences, editing and deletion.
 * initViews looks up the fields, and loadData fills them from the loaded student, hiding each
 * field whose value is empty. The marks and absences taps pick a target screen from how many
 * courses the student has. The student and portrait fields are package-visible so that
 * PortraitLoadTask can reload the image after a configuration change. Deletion goes through a
 * confirmation dialog whose two buttons both call back into this screen.
 */
package com.drasalio.lehrerapp.students;

import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_ABSENCES;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_COURSE_ABSENCES;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_COURSE_MARKS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_DETAILS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_EDIT;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_MARKS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Gender;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.List;

public class StudentDetailsScreen extends Screen implements
        DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Null until loadData succeeds; the edit action, the marks and absences taps and the deletion
     * all check it before use.
     */
    Student student;
    ImageView portrait;
    private TextView nameView, coursesView, genderView, addressView, noteView, phoneView, mobileView,
            emailView, birthdayView;
    private View noteDividerView;

    @Override
    public ContentFragment getScreenId() {
        return STUDENTS_DETAILS;
    }

    @Override
    protected final void initViews(View view) {
        portrait = (ImageView) view.findViewById(R.id.IvPortrait);
        nameView = (TextView) view.findViewById(R.id.TvName);
        coursesView = (TextView) view.findViewById(R.id.TvCourses);
        genderView = (TextView) view.findViewById(R.id.TvGender);
        addressView = (TextView) view.findViewById(R.id.TvAddress);
        phoneView = (TextView) view.findViewById(R.id.TvPhone);
        mobileView = (TextView) view.findViewById(R.id.TvMobile);
        emailView = (TextView) view.findViewById(R.id.TvEmail);
        birthdayView = (TextView) view.findViewById(R.id.TvBirthday);
        noteView = (TextView) view.findViewById(R.id.TvNote);
        noteDividerView = view.findViewById(R.id.VNoteDivider);

        // Both labels share one listener, and onClick tells them apart by view id.
        view.findViewById(R.id.TvMarks).setOnClickListener(this);
        view.findViewById(R.id.TvAbsences).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        student = loadStudent();
        if (student == null) {
            // With no student to show, no field is filled and the screen leaves once it is
            // resumed.
            goBackWhenResumed();
        } else {
            student.loadImageOrPlaceholder(getActivity(), portrait);
            nameView.setText(student.getTag());
            coursesView.setText(student.getClassroomNames(true));

            // Gender UNDEFINED hides the gender line rather than showing a label for it.
            if (student.getGender() != Gender.UNDEFINED) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setText(student.getGender().getLabelResId());
            } else {
                genderView.setVisibility(View.GONE);
            }

            // The address line shows when the street has at least two characters or the zip or
            // city is non-empty; for example, street "A" with an empty zip and city stays hidden.
            if (student.getStreet().length() > 1 || student.getZip().length() > 0 || student.getCity().length() > 0) {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(student.getFullAddress());
            } else {
                addressView.setVisibility(View.GONE);
            }

            if (student.getPhone().length() > 0) {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setText(student.getPhone());
            } else {
                phoneView.setVisibility(View.GONE);
            }

            if (student.getMobile().length() > 0) {
                mobileView.setVisibility(View.VISIBLE);
                mobileView.setText(student.getMobile());
            } else {
                mobileView.setVisibility(View.GONE);
            }

            if (student.getEmail().length() > 0) {
                emailView.setVisibility(View.VISIBLE);
                emailView.setText(student.getEmail());
            } else {
                emailView.setVisibility(View.GONE);
            }

            if (student.getBirthday() != null) {
                birthdayView.setVisibility(View.VISIBLE);
                birthdayView.setText(AppUtils.formatDate(student.getBirthday()));
            } else {
                birthdayView.setVisibility(View.GONE);
            }

            // The divider is shown and hidden together with the note, so no separator is left
            // above an empty space.
            if (student.getNote().length() > 0) {
                noteView.setVisibility(View.VISIBLE);
                noteDividerView.setVisibility(View.VISIBLE);
                noteView.setText(student.getNote());
            } else {
                noteView.setVisibility(View.GONE);
                noteDividerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The PortraitLoadTask reads the current student and portrait when it becomes ready, and
        // it does nothing while no student is loaded.
        new PortraitLoadTask(this, portrait);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Edit does nothing until a student has loaded.
                if (student != null) {
                    pushScreen(STUDENTS_EDIT.createScreen().withData(student));
                }
                break;
            case R.id.action_remove:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setInverseBackgroundForced(true);
                builder.setTitle(R.string.label_deletion_confirm_title);
                builder.setMessage(R.string.label_deletion_confirm_message);
                // This screen handles both buttons itself, in onClick(DialogInterface, int).
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                builder.show();
                break;
        }
        // Every item is passed on to the superclass, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (student != null) {
            // Any clicked view other than the marks label is treated as the absences label.
            boolean marks = view.getId() == R.id.TvMarks;
            Lesson course;
            ContentFragment targetScreen = null;
            List<Lesson> classrooms = student.getClassrooms();
            // Zero courses opens the edit screen, one course opens its marks or absences screen
            // directly, and more than one opens a course choice screen first. For example, three
            // courses and a tap on marks push STUDENTS_COURSE_MARKS with a null course.
            switch (classrooms.size()) {
                case 0:
                    targetScreen = STUDENTS_EDIT;
                    course = null;
                    break;
                case 1:
                    targetScreen = marks ? STUDENTS_MARKS : STUDENTS_ABSENCES;
                    course = classrooms.get(0);
                    break;
                default:
                    targetScreen = marks ? STUDENTS_COURSE_MARKS : STUDENTS_COURSE_ABSENCES;
                    course = null;
                    break;
            }
            // The course is null except in the single-course case; the target receives it as its
            // second data item.
            pushScreen(targetScreen.createScreen().withData(student, course));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (student != null) {
                    // A request is marked as running before the deletion call, and
                    // BackOrUpdateOnSuccess receives the result.
                    setRequestRunning(true);
                    ModelRepository.deleteStudent(student, new BackOrUpdateOnSuccess(this));
                }
            // There is no break above, so a confirmed deletion also reaches the dismiss, and both
            // buttons close the dialog.
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

}
