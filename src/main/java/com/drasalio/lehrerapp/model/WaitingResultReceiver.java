package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.rest.WaitingCallback;

/**
 * A
 * {@link android.os.ResultReceiver}
 * which forwards results to a counter callback or the user receiver.
 */
final class WaitingResultReceiver extends ResultReceiver {

    /** The counter callback. */
    final WaitingCallback callback;

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param handler The handler that defines the thread to receive callback.
     * @param callback The counter callback.
     * @param receiver The user receiver.
     */
    WaitingResultReceiver(Handler handler, WaitingCallback callback, ResultReceiver receiver) {
        super(handler);
        this.callback   = callback;
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 restarts a full load for the user receiver. Every code other than 0 and 2 goes to
        // the user receiver unchanged.
        switch(resultCode) {
            case 0:
                // Load all data
                ModelRepository.loadAll(receiver, null);
                break;
            // Code 2 is relayed to the counter callback rather than the user, so that completion
            // is counted there.
            case 2:
                // Wait for callback
                callback.send(2, resultData);
                break;
            default:
                receiver.send(resultCode, resultData);
                break;
        }
    }
}
