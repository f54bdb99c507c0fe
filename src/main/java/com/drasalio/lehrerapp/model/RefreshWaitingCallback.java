package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.RequestQueue;
import com.drasalio.lehrerapp.rest.WaitingCallback;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.WaitingCallback}
 * which controls the update of all data.
 */
final class RefreshWaitingCallback extends WaitingCallback {

    /** The initial calling activity. Will not be used if null. */
    final android.app.Activity activity;

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param waitingReceiver The receiver waiting for completion of all tasks.
     * @param count The initial count value.
     * @param activity The initial calling activity. May be null.
     * @param receiver The user receiver.
     */
    RefreshWaitingCallback(ResultReceiver waitingReceiver, int count, android.app.Activity activity, ResultReceiver receiver) {
        super(waitingReceiver, count);
        this.activity   = activity;
        this.receiver   = receiver;
    }

    @Override
    protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
        // The superclass call runs first, so getRemaining already reflects this result.
        super.onReceiveResult(resultCode, resultData);
        // While isAvailable is false, no further stage is started.
        if(isAvailable()) {
            // Each remaining count starts the next stage. At 4, students and calendar notes load
            // together. Then terms load at 2 and appointment types at 1. Other counts, such as 3,
            // start nothing and wait.
            switch(getRemaining()) {
                case 4:
                    ModelRepository.refreshStudents(this);
                    ModelRepository.refreshCalendarNotes(this);
                    break;
                case 2:
                    ModelRepository.refreshTerms(this);
                    break;
                case 1:
                    ModelRepository.fetchAppointmentTypes(this);
                    break;
                // With nothing remaining, a RequestQueue is built when an activity was given.
                // Otherwise the user receiver is told of success directly.
                case 0:
                    // All loaded
                    if(activity != null) {
                        // Activity set.
                        new RequestQueue(activity, receiver);
                    }
                    else
                        ModelRepository.notifySuccess(receiver); // User callback
                    break;
                default:
                    break;
            }
        }
    }
}
