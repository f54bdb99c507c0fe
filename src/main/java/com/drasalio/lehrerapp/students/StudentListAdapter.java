/*
 * Base adapter for the students list; subclasses decide the order, the sort label and how the
 * filter text selects students. Filtering works on two lists. getItems returns the working list
 * that the subclass fills while filtering, and getDisplayedItems returns the base adapter's list
 * from which the rows are drawn. StudentListFilter fills the working list on the filter thread and
 * copies it into the displayed list when publishing. Each row shows either a section heading or a
 * student.
 */
package com.drasalio.lehrerapp.students;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class StudentListAdapter extends ItemListAdapter implements Filterable {

    /**
     * Filled by applyFilter and applyLowerCaseFilter, and also used as the lock around that work.
     */
    final List items = new ArrayList();

    protected StudentListAdapter(Context context) {
        super(context, R.layout.item_student);
    }

    @Override
    protected void bindView(View view, int position, Object item) {
        bindStudent(view, position, (Student) item);
    }

    @Override
    public final List getItems() {
        return items;
    }

    /**
     * @return The list held by the base adapter, bypassing the override of {@link #getItems()}
     */
    final List getDisplayedItems() {
        return super.getItems();
    }

    /**
     * String resource id shown in the sort label.
     */
    public abstract int getLabelRes();

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new StudentListFilter(this);
    }

    /**
     * Receives the raw filter text on the filter thread while the working list is locked and
     * empty.
     */
    protected abstract void applyFilter(CharSequence constraint);

    /**
     * Receives the same filter text lowercased, immediately after applyFilter within the same
     * locked call.
     */
    protected abstract void applyLowerCaseFilter(String text);

    protected void bindStudent(View view, int position, Student student) {

        if (student != null) {
            // A heading student stands for a section, using its last name as the label.
            boolean sectionLabel = student.isHeading();
            view.findViewById(R.id.RlStudent).setVisibility(sectionLabel ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.TvStudentsSection).setVisibility(sectionLabel ? View.VISIBLE : View.GONE);
            if (sectionLabel) {
                ((TextView) view.findViewById(R.id.TvStudentsSection)).setText(student.getLastName());
                // Heading rows get no background drawable.
                view.setBackgroundResource(0);
            } else {
                student.loadImage(getContext(), (ImageView) view.findViewById(R.id.IvPortrait));
                ((TextView) view.findViewById(R.id.TvName)).setText(student.getFullName());
                ((TextView) view.findViewById(R.id.TvCourses)).setText(student.getClassroomNames(false));
                // Even and odd positions are counted across headings too; for example, a student
                // at position 3 gets the alternate selector.
                view.setBackgroundResource(position % 2 == 0 ? R.drawable.apptheme_list_selector_holo_light
                        : R.drawable.list_selector_alt);
            }

        }
    }

}
