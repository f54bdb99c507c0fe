/*
 * Lists all lessons of a course, scrolls to today's lesson or the next upcoming one, and opens a
 * lesson on tap. Its package-visible fields course, today, nextLessonIndex and hasCurrentLesson
 * are read by LessonListAdapter while binding rows. loadData must set them before the list draws.
 * The add action opens the edit screen for the earliest lesson that has no name yet.
 */
package com.drasalio.lehrerapp.courses;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.LessonSortKey;
import com.drasalio.lehrerapp.util.AppUtils;

import java.util.Calendar;
import java.util.List;

public class LessonsScreen extends Screen implements AdapterView.OnItemClickListener {

    private LessonListAdapter lessonAdapter;
    private TextView courseNameView;
    private ListView lessonList;
    /**
     * Shared with LessonListAdapter. The adapter loads lessons from course and uses the other
     * three fields to decide which rows to highlight.
     */
    Lesson course;
    Calendar today;
    int nextLessonIndex;
    boolean hasCurrentLesson;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.SCHEDULE_LESSONS;
    }

    @Override
    protected final void onBeforeNavigateUp(Screen upViewScreen) {
        if (course != null) {
            upViewScreen.withData(course);
        }
    }

    @Override
    protected final void initViews(View view) {
        courseNameView = (TextView) view.findViewById(R.id.TvCourseName);
        lessonAdapter = new LessonListAdapter(this, getActivity());
        lessonList = (ListView) view.findViewById(R.id.LvLessons);
        lessonList.setAdapter(lessonAdapter);
        lessonList.setOnItemClickListener(this);
    }

    @Override
    public void loadData() {
        course = loadCourse();
        if (course != null) {
            courseNameView.setText(course.getTag());
            // course is assigned above before this call, because loadLessons reads owner.course.
            lessonAdapter.loadLessons();
            today = Calendar.getInstance();
            // -1 means no upcoming lesson was chosen. It is reset on each load, together with
            // hasCurrentLesson and today.
            nextLessonIndex = -1;
            hasCurrentLesson = false;
            // scroll to today's lesson, or else to the next upcoming one
            for (int i = 0; i < lessonAdapter.getCount(); i++) {
                Lesson2 lesson = (Lesson2) lessonAdapter.getItem(i);
                // The same-day check comes first. A lesson earlier today is picked over a later
                // upcoming one, and nextLessonIndex then stays -1.
                if (AppUtils.isSameDay(lesson.getStart(), today)) {
                    hasCurrentLesson = true;
                    lessonList.setSelection(i);
                    break;
                }
                if (nextLessonIndex < 0 && lesson.getEnd().after(today)) {
                    nextLessonIndex = i;
                    lessonList.setSelection(i);
                    break;
                }
            }
        } else {
            goBackWhenResumed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_lesson:
                if (course != null) {
                    // Looks for the first lesson without a name in time order. If every lesson has
                    // a name, nothing is opened.
                    for (Lesson2 lesson : (List<Lesson2>) AppUtils.sortedCopy(
                            course.getLessons(), LessonSortKey.TIME)) {
                        if (!lesson.isNamed()) {
                            pushScreen(ContentFragment.SCHEDULE_PLAN_LESSON.createScreen().withData(lesson));
                            // Returns right away so that only one edit screen is pushed.
                            return super.onOptionsItemSelected(item);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter's item at the tapped position is passed to the lesson detail screen.
        pushScreen(ContentFragment.SCHEDULE_LESSON.createScreen()
                .withData((Entity) lessonAdapter.getItem(position)));
    }

}
