/*
 * Binds the time-sorted lessons of LessonsScreen's course to numbered rows. Each row shows the
 * lesson name, or a not-yet-planned label with a different colour. It highlights rows using the
 * nextLessonIndex, hasCurrentLesson and today fields that LessonsScreen computes in loadData.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.LessonSortKey;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

class LessonListAdapter extends ItemListAdapter {

    final LessonsScreen owner;
    /**
     * Both strings are read once per adapter: one from app resources at field init, the other from
     * the owner in the constructor.
     */
    private String notPlannedText = AppUtils.getResources().getString(R.string.label_lesson_not_yet_planned),
            countLabel;

    LessonListAdapter(LessonsScreen owner, Context context) {
        super(context, R.layout.item_lesson);
        this.owner = owner;
        countLabel = owner.getString(R.string.label_lesson_count);
    }

    /**
     * Reads owner.course, so the owner must set course before calling this.
     */
    final void loadLessons() {
        setItems(AppUtils.sortedCopy(owner.course.getLessons(),
                LessonSortKey.TIME));
    }

    protected void bindItem(View v, int i, Lesson2 lesson) {
        ((TextView) v.findViewById(R.id.TvLessonTime)).setText(countLabel
                + " " + String.valueOf(i + 1));
        TextView view = (TextView) v.findViewById(R.id.TvLessonName);
        view.setText(lesson.isNamed() ? lesson.getName() : notPlannedText);
        view.setTextColor(AppUtils.getResources().getColor(
                lesson.isNamed() ? R.color.menu_background
                        : R.color.title_background));
        ((TextView) v.findViewById(R.id.TvLessonDate)).setText(lesson
                .getDisplayTitle());
        // highlight the lesson that the screen scrolled to
        if (owner.nextLessonIndex == i
                || (owner.hasCurrentLesson
                        && AppUtils.isSameDay(owner.today, lesson.getStart()))) {
            v.setBackgroundColor(AppUtils.getResources().getColor(R.color.list_item_alt));
        } else {
            // The background is reset explicitly because recycled rows may still carry the
            // highlight.
            v.setBackgroundResource(0);
        }
    }

    @Override
    protected void bindView(View v, int i, Object t) {
        bindItem(v, i, (Lesson2) t);
    }
}
