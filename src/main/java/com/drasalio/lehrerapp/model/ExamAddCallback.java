package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.AddTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.AddTask}
 * which handles creating a new calendar note.
 */
final class ExamAddCallback extends AddTask {

    /** The calendar note. */
    final CalendarNote exam;

    /**
     * Creates a new instance of this class.
     * @param callback The calling entity. Cannot be null.
     * @param url The url to call. Cannot be null or empty.
     * @param create Whether the service call should be real or test only.
     * @param receiver The receiver to notify. May be null.
     * @param exam The calendar note.
     */
    ExamAddCallback(Entity callback, String url, boolean create, ResultReceiver receiver, CalendarNote exam) {
        super(callback, url, create, receiver);
        this.exam = exam;
    }

    @Override
    protected JSONObject parseResponse(String response) throws JSONException {
        // The response updates the stored modified time of the calendar notes. The returned object
        // goes to AddTask.
        return ModelRepository.parseCalendarNotesModified(response);
    }

    @Override
    protected void onSuccess() {
        // The note is stored under its id, replacing any entry with that id, and then all calendar
        // notes are saved.
        ModelRepository.calendarNotes.put(exam.getId(), exam);
        ModelRepository.saveCalendarNotes();
    }
}
