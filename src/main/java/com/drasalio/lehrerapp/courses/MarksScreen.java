/*
 * Mark entry for one lesson of a course. A list header holds three spinners for lesson, mark type
 * and mark subtype, and the subtype spinner is rebuilt from the chosen type's children. Each
 * selection change feeds the chosen lesson and subtype to MarkAdapter. Tapping a row opens the
 * mark screen for that item, and the save action stores the selected lesson's marks.
 */
package com.drasalio.lehrerapp.courses;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.SlideDirection;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.MarkType;
import com.drasalio.lehrerapp.model.ModelRepository;

public final class MarksScreen extends CourseBaseScreen
        implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private Spinner lessonSpinner, typeSpinner;
    private MarkTypeAdapter typeAdapter;
    private MarkAdapter marksAdapter;
    private LessonSpinnerAdapter lessonAdapter;
    private ListView marksList;
    private Lesson2 selectedLesson;
    private MarkTypeAdapter subTypeAdapter;
    private MarkType selectedType, selectedSubType;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.SCHEDULE_MARKS;
    }

    @Override
    protected void initContent(View view) {
        marksList = (ListView) view.findViewById(R.id.LvMarks);
        // The spinners live in a header view, so they scroll with the marks list.
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.selection_lesson_marks, marksList, false);
        subTypeAdapter = new MarkTypeAdapter(getActivity());
        lessonSpinner = (Spinner) header.findViewById(R.id.SMarksLessons);
        typeSpinner = (Spinner) header.findViewById(R.id.SMarkTypes);
        Spinner subSpinner = (Spinner) header.findViewById(R.id.SMarkSubTypes);
        subSpinner.setAdapter(subTypeAdapter);
        lessonSpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);
        subSpinner.setOnItemSelectedListener(this);
        // The header is added as non-selectable, so taps on it do not trigger onItemClick.
        marksList.addHeaderView(header, null, false);
    }

    @Override
    public void bindData() {
        // loadCourse is called separately for each of the three adapters.
        lessonAdapter = new LessonSpinnerAdapter(getActivity(), loadCourse());
        lessonSpinner.setAdapter(lessonAdapter);
        typeAdapter = new MarkTypeAdapter(getActivity(), loadCourse());
        typeSpinner.setAdapter(typeAdapter);
        marksAdapter = new MarkAdapter(getActivity(), loadCourse(), this);
        marksList.setAdapter(marksAdapter);
        // When a second data item is present, the lesson spinner starts on that lesson instead of
        // the first one.
        if (getData2() != null) {
            lessonSpinner.setSelection(lessonAdapter.indexOfItem(ModelRepository
                    .getLesson(getData2())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (selectedLesson != null) {
                    setRequestRunning(true);
                    // UpdateOnSuccessIfScreenChanged receives this screen for the save result.
                    ModelRepository.saveMarks(selectedLesson,
                            new Screen.UpdateOnSuccessIfScreenChanged(this));
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position,
            long id) {
        switch (adapter.getId()) {
            case R.id.SMarksLessons:
                // The selected lesson is replaced by copyWithMarks. The copy is stored as data2
                // and also written back into the spinner's items, so later saves and reselections
                // use that object.
                selectedLesson = ((Lesson2) lessonAdapter.getItem(position)).copyWithMarks();
                setData2(selectedLesson);
                lessonAdapter.getItems().set(position, selectedLesson);
                break;
            case R.id.SMarkTypes:
                selectedType = (MarkType) typeAdapter.getItem(position);
                // Changing the type rebuilds the subtype list and selects its first entry, or null
                // if the type has no children.
                subTypeAdapter.clearItems();
                for (MarkType t : selectedType.getChildren()) {
                    subTypeAdapter.addItem(t);
                }
                selectedSubType = subTypeAdapter.isEmpty() ? null : (MarkType) subTypeAdapter.getItem(0);
                break;
            case R.id.SMarkSubTypes:
                selectedSubType = (MarkType) subTypeAdapter.getItem(position);
                break;
            default:
                break;
        }
        // Marks are only reloaded once lessons and subtypes both exist, so neither value passed is
        // missing.
        if (!lessonAdapter.isEmpty() && !subTypeAdapter.isEmpty())
            marksAdapter.setLessonSubType(selectedLesson, selectedSubType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A lesson and a mark type must be selected before the mark screen opens. The screen
        // slides in from above.
        if (selectedLesson != null && selectedType !=null ) {
            navigateTo(ContentFragment.STUDENTS_MARK.createScreen()
                            .withData(selectedLesson,
                                    marksAdapter.getItem(position),
                                    selectedType
                            ), SlideDirection.DOWN
            );
        }
    }

}
