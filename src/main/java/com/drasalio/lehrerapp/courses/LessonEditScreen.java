/*
 * Edit form for one lesson's name, content and room. loadData fills the fields from the object
 * returned by duplicate(), and leaves if no lesson loads. On save, a non-empty name is required.
 * The texts are written into that duplicate, and it is either saved or created in ModelRepository.
 * The choice is made by whether the lesson already had a name when it was loaded.
 */
package com.drasalio.lehrerapp.courses;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.ModelRepository;

public class LessonEditScreen extends Screen {

    private Lesson2 lesson;
    private TextView courseNameView, dateView;
    private EditText nameEdit, contentEdit, roomEdit;
    private boolean isPlanned;

    @Override
    public ContentFragment getScreenId() {
        return ContentFragment.SCHEDULE_PLAN_LESSON;
    }

    /**
     * Hands the edited lesson object to the parent screen so that screen can show it when
     * navigating up.
     */
    @Override
    protected final void onBeforeNavigateUp(Screen upViewScreen) {
        if (lesson != null) {
            upViewScreen.withData(lesson);
        }
    }

    @Override
    protected final void initViews(View view) {
        courseNameView = (TextView) view.findViewById(R.id.TvCourseName);
        dateView = (TextView) view.findViewById(R.id.TvLessonDate);
        nameEdit = (EditText) view.findViewById(R.id.EtLessonName);
        contentEdit = (EditText) view.findViewById(R.id.EtLessonContent);
        roomEdit = (EditText) view.findViewById(R.id.EtLessonRoom);
    }

    @Override
    public void loadData() {
        Lesson2 loadedLesson = loadLesson();
        if (loadedLesson == null) {
            goBackWhenResumed();
        } else {
            // Edits go to the object returned by duplicate(), not to the one loadLesson returned.
            lesson = loadedLesson.duplicate();
            // The name state is captured before any edit. A lesson that already had a name is
            // saved; one without a name is created.
            isPlanned = lesson.isNamed();
            courseNameView.setText(lesson.getCourseName());
            dateView.setText(lesson.getDisplayTitle());
            nameEdit.setText(lesson.getName());
            contentEdit.setText(lesson.getDescription());
            roomEdit.setText(lesson.getRoom());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // An empty name stops the save and shows a message. Content and room may be empty.
                if (getTextOf(nameEdit).isEmpty()) {
                    showMessage(R.string.toast_invalid_name);
                } else {
                    if (lesson != null) {
                        lesson.setDetails(getTextOf(nameEdit),
                                getTextOf(contentEdit), getTextOf(roomEdit));
                        // The running flag is set before the repository call, and
                        // BackOrUpdateOnSuccess receives this screen for the result.
                        setRequestRunning(true);
                        if (isPlanned) {
                            ModelRepository.saveLesson(lesson,
                                    new BackOrUpdateOnSuccess(this));
                        } else {
                        ModelRepository.createLesson(lesson,
                                new BackOrUpdateOnSuccess(this));
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every menu item, save included, still reaches the base handler.
        return super.onOptionsItemSelected(item);
    }
}
