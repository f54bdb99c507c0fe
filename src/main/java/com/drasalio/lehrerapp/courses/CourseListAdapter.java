/*
 * Groups the repository's courses into list items, one item for each run of courses that share a
 * group key under the current sort mode. regroupCourses builds the item lists. bindItem shows each
 * group as a title above inflated course rows, and each row gets a click listener that reports its
 * course. toggleSortMode cycles through CourseSortKey, and the caller must call regroupCourses
 * afterwards so the groups match the new key.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.CourseSortKey;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CourseListAdapter extends ItemListAdapter {
    /**
     * This field starts at GRADE, but the constructor toggles it once. The first mode actually
     * used is the constant that follows GRADE in CourseSortKey order.
     */
    private CourseSortKey sortMode = CourseSortKey.GRADE;
    CourseSelectListener courseSelectListener;

    public CourseListAdapter(Context context, CourseSelectListener listener) {
        super(context, R.layout.item_courses);
        courseSelectListener = listener;
        toggleSortMode();
    }

    /**
     * Returns a string resource id for SUBJECT or GRADE, and 0 for any other sort key.
     */
    public int getSortLabel() {
        switch (sortMode) {
            case SUBJECT:
                return R.string.label_schedule_sort_subject;
            case GRADE:
                return R.string.label_schedule_sort_grade;
            default:
                return 0;
        }
    }

    /**
     * Moves to the next CourseSortKey constant and wraps after the last one. With three constants,
     * ordinal 2 gives nextIndex 3, which equals the length and becomes 0.
     */
    public void toggleSortMode() {
        int nextIndex = sortMode.ordinal() + 1;
        if (nextIndex == CourseSortKey.values().length) {
            nextIndex = 0;
        }
        sortMode = CourseSortKey.values()[nextIndex];
    }

    /**
     * Only adjacent courses with equal keys are merged, so this relies on sortedCopy ordering by
     * the same sort mode. A trace with keys A, A, B: the first group collects both A's, then B
     * stops it. Because B was the last course, the flag is set and one more pass adds [B].
     */
    public void regroupCourses() {
        clearItems();
        if (!ModelRepository.getCourses()
                .isEmpty()) {
            // each item is a run of sorted courses sharing the same group key
            Iterator<Lesson> iterator = AppUtils
                    .sortedCopy(ModelRepository.getCourses(), sortMode).iterator();
            // The flag forces one more pass of the outer loop when the iterator is already
            // exhausted but `course` still holds a course that has not been grouped.
            boolean stopAfterLastGroup = false;
            Lesson course = iterator.next();
            // With a single course the iterator is empty right away, so the flag makes the loop
            // run once and add that course alone.
            if (!iterator.hasNext()) {
                stopAfterLastGroup = true;
            }
            while (iterator.hasNext() || stopAfterLastGroup) {
                if (stopAfterLastGroup) {
                    stopAfterLastGroup = false;
                }
                List<Lesson> group = new ArrayList<>();
                group.add(course);
                while (iterator.hasNext()) {
                    course = iterator.next();
                    if (sortMode.getGroupKey(course)
                            .equals(sortMode.getGroupKey(group.get(0)))) {
                        group.add(course);
                    } else {
                        // A mismatching course that is also the last one would otherwise be
                        // dropped, because hasNext is false. The flag keeps the outer loop going
                        // for it.
                        if (!iterator.hasNext()) {
                            stopAfterLastGroup = true;
                        }
                        break;
                    }
                }
                addItem(group);
            }
        }
    }

    /**
     * Rows are recycled, so the old course views are removed before new ones are inflated. The
     * title comes from the group key of the first course.
     */
    protected void bindItem(View v, int i, List<Lesson> t) {
        ((TextView) v.findViewById(R.id.TvCoursesTitle)).setText(sortMode
                .getGroupKey(t.get(0)));
        LinearLayout coursesView = ((LinearLayout) v.findViewById(R.id.LlCourses));
        coursesView.removeAllViews();
        for (int j = 0; j < t.size(); j++) {
            Lesson course = t.get(j);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_course, coursesView, false);
            ((TextView) view.findViewById(R.id.TvCourseName)).setText(course.getTag());
            ((TextView) view.findViewById(R.id.TvStudentCount)).setText(course
                    .getStudents().size()
                    + " "
                    + v.getResources().getString(
                    R.string.menu_students));
            // Backgrounds alternate by position within the group: even indices use one selector,
            // odd indices the other.
            view.setBackgroundResource((j % 2) == 0 ? R.drawable.apptheme_list_selector_holo_light
                    : R.drawable.list_selector_alt);
            view.setOnClickListener(new CourseClickListener(this, course));
            coursesView.addView(view);
        }
    }

    @Override
    protected void bindView(View v, int i, Object t) {
        // The cast holds because regroupCourses only adds List<Lesson> items.
        bindItem(v, i, (List<Lesson>) t);
    }
}
