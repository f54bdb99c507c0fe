/*
 * Spinner adapter for mark types that shows each type's tag. The no-course constructor starts
 * empty and is filled by the caller. The course constructor keeps only the course's mark types
 * whose child list is not null.
 */
package com.drasalio.lehrerapp.courses;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.Collection;

public class MarkTypeAdapter extends ItemListAdapter {
    public MarkTypeAdapter(Context context) {
        super(context, R.layout.item_spinner);
    }

    public MarkTypeAdapter(Context context, Lesson course) {
        super(context, R.layout.item_spinner);
        // Unchecked cast of the course's mark type collection.
        for (MarkType t : (Collection<MarkType>) course.getMarkTypes()) {
            if (t.getChildren() != null)
                getItems().add(t);

        }
        // Items go straight into the list returned by getItems(), so the adapter is notified by
        // hand afterwards.
        notifyDataSetChanged();
    }

    protected void bindItem(View v, int i, MarkType t) {
        ((TextView) v.findViewById(android.R.id.text1)).setText(t.getTag());
    }

    @Override
    protected void bindView(View v, int i, Object t) {
        bindItem(v, i, (MarkType) t);
    }
}
