/*
 * Builds a student's mark rows for one course off the UI thread, then hands them to the adapter on
 * the UI thread.
 */
package com.drasalio.lehrerapp.students;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

class MarkLoadTask extends AsyncTask<Void, Void, Void> {

    final StudentMarksAdapter owner;
    private List<Object> marks = new ArrayList<>();

    MarkLoadTask(StudentMarksAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a worker thread; addAverageDetails appends into the task's own list and never
        // touches the adapter.
        owner.course.addAverageDetails(owner.student, marks);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        owner.setItems(marks);
        // The list now belongs to the adapter, so the task drops its reference.
        marks = null;
    }

}
