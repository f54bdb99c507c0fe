/*
 * Rows are built in the background from construction on: the constructor starts a MarkLoadTask,
 * which asks the course for the student's mark details and sets them as items when done, so the
 * list is empty until then. bindMark first hides every optional part of a row and then shows the
 * one that fits. That part is an average line, a type or sub type heading, or a single mark with
 * its lesson title.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Mark;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.ItemListAdapter;

/**
 * Lists a student's marks for one course. Rows whose mark is a heading show an average, mark
 * type or sub type; the other rows are single marks.
 */
public class StudentMarksAdapter extends ItemListAdapter {

    final Lesson course;
    final Student student;

    protected StudentMarksAdapter(Context context, Student student, Lesson course) {
        super(context, R.layout.item_mark);
        this.student = student;
        this.course = course;
        // Loading starts at construction, so the adapter shows no rows until MarkLoadTask
        // publishes.
        new MarkLoadTask(this).execute();
    }

    @Override
    protected void bindView(View view, int position, Object item) {
        bindMark(view, position, (Mark) item);
    }

    protected void bindMark(View view, int position, Mark mark) {
        // Every optional part is hidden first, so a row shows only the part chosen below.
        view.findViewById(R.id.LlAverage).setVisibility(View.GONE);
        view.findViewById(R.id.LlType).setVisibility(View.GONE);
        view.findViewById(R.id.TvSubType).setVisibility(View.GONE);
        // A heading mark hides the mark row itself.
        if (mark.isHeading()) {
            view.findViewById(R.id.RlMark).setVisibility(View.GONE);
            // A heading with a value text is an average row. Without a value text, a heading whose
            // mark type has no parent is a top-level type heading, and any other heading is a sub
            // type heading.
            if (mark.getValueText() != null) {
                view.findViewById(R.id.LlAverage).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.TvAverageType)).setText(mark.getTag());
                ((TextView) view.findViewById(R.id.TvAverage)).setText(mark.getValueText());
            } else if (mark.getMarkType().getParent() == null) {
                view.findViewById(R.id.LlType).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.TvType)).setText(mark.getTag());
            } else {
                view.findViewById(R.id.TvSubType).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.TvSubType)).setText(mark.getTag());
            }
            // Heading rows get no background drawable.
            view.setBackgroundResource(0);
        } else {
            view.findViewById(R.id.RlMark).setVisibility(View.VISIBLE);
            // The divider is hidden directly below a heading and shown between two single marks.
            view.findViewById(R.id.VMarkDivider).setVisibility(
                    ((Mark) getItem(position - 1)).isHeading() ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.TvTime)).setText(mark.getLesson().getDisplayTitle());
            ((TextView) view.findViewById(R.id.TvMark)).setText(mark.getValueText());
        }
    }

}
