/*
 * Lists all students with a text filter and a switch between two orders. loadData builds a by-name
 * or by-course adapter according to the sort flag, shows that adapter's label and filters with the
 * current text. toggleSort flips the flag and calls loadData again. A FilterTextWatcher attached
 * between onStart and onStop re-filters on each edit, and tapping a student row opens that
 * student's details.
 */
package com.drasalio.lehrerapp.students;

import static com.drasalio.lehrerapp.ContentFragment.STUDENTS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_DETAILS;
import static com.drasalio.lehrerapp.ContentFragment.STUDENTS_EDIT;

import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.Student;

public final class StudentsScreen extends Screen implements AdapterView.OnItemClickListener {

    /**
     * Package-visible so that FilterTextWatcher can reach it; null until the first loadData.
     */
    StudentListAdapter adapter;
    private EditText filterInput;
    private TextWatcher filterWatcher;
    private ListView listView;
    private TextView sortLabel;
    /**
     * False selects StudentsByNameAdapter and true selects StudentsByCourseAdapter.
     */
    private boolean sortAlternate;

    @Override
    public ContentFragment getScreenId() {
        return STUDENTS;
    }

    @Override
    protected void initViews(View view) {
        sortLabel = (TextView) view.findViewById(R.id.TvStudentsSort);
        listView = (ListView) view.findViewById(R.id.LvStudents);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.LlStudentsSort).setOnClickListener(new SortToggleListener(this));
        filterInput = (EditText) view.findViewById(R.id.EtFilter);
        filterInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        if (sortAlternate) {
            adapter = new StudentsByCourseAdapter(getActivity());
        } else {
            adapter = new StudentsByNameAdapter(getActivity());
        }
        sortLabel.setText(adapter.getLabelRes());
        listView.setAdapter(adapter);
        // The new adapter starts empty and is filled only when the filter publishes, using
        // whatever text is already in the field.
        adapter.clearItems();
        adapter.getFilter().filter(getTextOf(filterInput));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new watcher is attached on each start and removed on stop, so one watcher listens at a
        // time.
        filterWatcher = new FilterTextWatcher(this);
        filterInput.addTextChangedListener(filterWatcher);
    }

    @Override
    public void onStop() {
        filterInput.removeTextChangedListener(filterWatcher);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_student:
                // Without data, the edit screen starts with no student.
                pushScreen(STUDENTS_EDIT.createScreen());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    final void toggleSort() {
        sortAlternate = !sortAlternate;
        // Going through loadData replaces the whole adapter but keeps the filter text.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Section headings do not open details.
        if (!((Student) adapter.getItem(position)).isHeading()) {
            // The position is used directly because this list has no header view.
            pushScreen(STUDENTS_DETAILS.createScreen().withData((Entity) adapter.getItem(position)));
        }
    }

}
