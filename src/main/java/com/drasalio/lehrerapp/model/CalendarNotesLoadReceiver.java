package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A
 * {@link android.os.ResultReceiver}
 * which controls the loading of the calendar notes.
 */
final class CalendarNotesLoadReceiver extends ResultReceiver {

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param handler The handler that defines the thread to receive callback.
     * @param receiver The user receiver.
     */
    CalendarNotesLoadReceiver(Handler handler, ResultReceiver receiver) {
        super(handler);
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Once the notes are loaded, the result is forwarded. Otherwise loading starts with the
        // user receiver as target, and resultData decides between server and cache.
        if(ModelRepository.calendarNotesLoaded) {
            // Calendar notes loaded. Send response.
            receiver.send(resultCode, resultData);
        }
        else
            ModelRepository.loadCalendarNotes(ModelRepository.isLoadFromServer(resultData), receiver);
    }
}
