package com.drasalio.lehrerapp.model;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.FetchTask;
import com.drasalio.lehrerapp.util.AppUtils;

import org.json.JSONException;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.FetchTask}
 * which handles loading the calendar notes.
 */
final class CalendarNotesCallback extends FetchTask {

    /**
     * Creates a new instance of this class.
     * @param url The url to call. Cannot be null or empty.
     * @param itemId The item id after the token and user id in the URL.
     * @param receiver The receiver to notify. May be null.
     */
    CalendarNotesCallback(String url, String itemId, ResultReceiver receiver) {
        super(url, itemId, receiver);
    }

    @Override
    protected void onSuccess(final String response) throws JSONException {
        // Parsing comes first so that calendarNotesModified holds the new value before it is
        // saved. The raw response is then handed to writeCachedJson, and success is sent last.
        ModelRepository.parseCalendarNotes(response);
        AppUtils.saveCalendarNotesModified(ModelRepository.calendarNotesModified);
        ModelRepository.writeCachedJson("calendarnotes/", response);
        sendEmptySuccess();
    }
}
