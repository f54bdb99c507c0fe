/*
 * Spinner adapter listing a course's lessons in time order. Each row shows the lesson's display
 * title in the standard text1 view.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.LessonSortKey;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.ItemListAdapter;

public class LessonSpinnerAdapter extends ItemListAdapter {
    public LessonSpinnerAdapter(Context context, Lesson course) {
        super(context, R.layout.item_spinner);
        // Items are filled once, at construction, from a sorted copy of the course's lessons.
        setItems(AppUtils.sortedCopy(course.getLessons(), LessonSortKey.TIME));
    }

    protected void bindItem(View v, int i, Lesson2 t) {
        ((TextView) v.findViewById(android.R.id.text1)).setText(t.getDisplayTitle());
    }

    @Override
    protected void bindView(View v, int i, Object t) {
        bindItem(v, i, (Lesson2) t);
    }
}
