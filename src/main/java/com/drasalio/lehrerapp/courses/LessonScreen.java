/*
 * Detail screen for one lesson. It steps through the course's lessons sorted by time with previous
 * and next buttons. It opens attendance, marks or files screens for the current lesson, and offers
 * edit and remove actions. loadData sorts the lessons and finds the loaded lesson's position, and
 * updateViews redraws everything from `lesson` and `lessonIndex`. The two fields must change
 * together.
 */
package com.drasalio.lehrerapp.courses;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.LessonSortKey;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.List;

public class LessonScreen extends Screen implements View.OnClickListener {

    private View previousButton, nextButton;
    private Lesson2 lesson;
    private TextView courseNameView, dateView, lessonNameView, contentView,
            roomView;
    private View filesDivider, filesView;

    /**
     * Time-sorted copy of the course's lessons. lessonIndex is the position of `lesson` in it.
     */
    private List lessons;
    private int lessonIndex;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.SCHEDULE_LESSON;
    }

    @Override
    protected final void onBeforeNavigateUp(Screen upViewScreen) {
        if (lesson != null) {
            // Navigating up passes the lesson's course, not the lesson itself.
            upViewScreen.withData(lesson.getCourse());
        }
    }

    @Override
    protected final void initViews(View view) {
        courseNameView = (TextView) view.findViewById(R.id.TvCourseName);
        dateView = (TextView) view.findViewById(R.id.TvLessonDate);
        lessonNameView = (TextView) view.findViewById(R.id.TvLessonName);
        contentView = (TextView) view.findViewById(R.id.TvLessonContent);
        roomView = (TextView) view.findViewById(R.id.TvLessonRoom);
        filesView = view.findViewById(R.id.TvFiles);
        filesDivider = view.findViewById(R.id.VFilesDivider);
        previousButton = view.findViewById(R.id.IbLessonPrevious);
        nextButton = view.findViewById(R.id.IbLessonNext);

        view.findViewById(R.id.TvAttendance).setOnClickListener(this);
        view.findViewById(R.id.TvMarks).setOnClickListener(this);
        filesView.setOnClickListener(this);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        lesson = loadLesson();
        if (lesson != null) {
            lessons = AppUtils.sortedCopy(lesson.getCourse().getLessons(),
                    LessonSortKey.TIME
            );
            // The position comes from indexOf, so it depends on how Lesson2 defines equals.
            lessonIndex = lessons.indexOf(lesson);
            updateViews();
        } else {
            goBackWhenResumed();
        }
    }

    private void updateViews() {
        // INVISIBLE keeps the button's space in the layout. With 3 lessons and index 2, previous
        // is shown and next is hidden.
        previousButton.setVisibility(lessonIndex > 0 ? View.VISIBLE
                : View.INVISIBLE
        );
        nextButton.setVisibility(lessonIndex < lessons.size() - 1 ? View.VISIBLE
                : View.INVISIBLE
        );
        courseNameView.setText(lesson.getCourseName());
        dateView.setText(lesson.getDisplayTitle());
        lessonNameView.setText(lesson.isNamed() ? lesson.getName() :
                getString(R.string.label_lesson_not_yet_planned));
        // An empty description hides the content view entirely instead of showing a blank line.
        if (lesson.getDescription().isEmpty()) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(lesson.getDescription());
        }
        roomView.setText(lesson.getRoom());
        // The files entry and its divider are shown or hidden together, based on whether the
        // lesson has files.
        if (lesson.getFiles().isEmpty()) {
            filesDivider.setVisibility(View.GONE);
            filesView.setVisibility(View.GONE);
        } else {
            filesDivider.setVisibility(View.VISIBLE);
            filesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (lesson != null) {
                    pushScreen(ContentFragment.SCHEDULE_PLAN_LESSON.createScreen()
                            .withData(lesson)
                    );
                }
                break;
            // Remove sends the lesson to ModelRepository.updateLesson after marking a request as
            // running. BackOrUpdateOnSuccess handles the result.
            case R.id.action_remove:
                if (lesson != null) {
                    setRequestRunning(true);
                    ModelRepository.updateLesson(lesson,
                            new BackOrUpdateOnSuccess(this)
                    );
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (lesson != null) {
            switch (v.getId()) {
                case R.id.IbLessonPrevious:
                    // Index bounds rely on the button visibility set in updateViews. Pre-decrement
                    // changes lessonIndex before the lookup, so index and lesson stay in step.
                    lesson = (Lesson2) lessons.get(--lessonIndex);
                    updateViews();
                    break;
                case R.id.IbLessonNext:
                    lesson = (Lesson2) lessons.get(++lessonIndex);
                    updateViews();
                    break;
                case R.id.TvAttendance:
                    // Attendance and marks receive both the course and the lesson, while files
                    // receives only the lesson.
                    pushScreen(ContentFragment.SCHEDULE_ATTENDANCE.createScreen()
                            .withData(lesson.getCourse(), lesson)
                    );
                    break;
                case R.id.TvMarks:
                    pushScreen(ContentFragment.SCHEDULE_MARKS.createScreen()
                            .withData(lesson.getCourse(), lesson)
                    );
                    break;
                case R.id.TvFiles:
                    pushScreen(ContentFragment.SCHEDULE_FILES.createScreen()
                            .withData(lesson)
                    );
                default:
                    break;
            }
        }
    }
}
