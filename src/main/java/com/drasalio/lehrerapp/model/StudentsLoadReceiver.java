package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A
 * {@link android.os.ResultReceiver}
 * which controls the loading of the students.
 */
final class StudentsLoadReceiver extends ResultReceiver {

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param handler The handler that defines the thread to receive callback.
     * @param receiver The user receiver.
     */
    StudentsLoadReceiver(Handler handler, ResultReceiver receiver) {
        super(handler);
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Once students are loaded, the result is forwarded. Otherwise loading starts with the
        // user receiver as target, choosing server or cache from resultData.
        if(ModelRepository.studentsLoaded) {
            // Students loaded. Send response.
            receiver.send(resultCode, resultData);
        }
        else
            ModelRepository.loadStudents(ModelRepository.isLoadFromServer(resultData), receiver);
    }
}
