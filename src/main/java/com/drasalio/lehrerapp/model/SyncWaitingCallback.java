package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.WaitingCallback;

/**
 * A
 * {@link com.drasalio.lehrerapp.rest.WaitingCallback}
 * which syncs all objects.
 */
final class SyncWaitingCallback extends WaitingCallback {

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param waitingReceiver The receiver waiting for completion of all tasks.
     * @param count The initial count value.
     * @param receiver The user receiver.
     */
    SyncWaitingCallback(ResultReceiver waitingReceiver, int count, ResultReceiver receiver) {
        super(waitingReceiver, count);
        this.receiver   = receiver;
    }

    @Override
    protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Unlike the refresh callback, there is no isAvailable check, so every result may start a
        // stage.
        switch(getRemaining()) {
            // Students and notes both load with false as the first argument and report back to
            // this callback.
            case 2:
                // Wait for students and notes to load
                ModelRepository.loadStudents(false, this);
                ModelRepository.loadCalendarNotes(false, this);
                break;
            case 0:
                // All loaded. Checking for changes.
                ModelRepository.skipCache = false;
                ModelRepository.syncAll(receiver);
                break;
        }
    }
}
