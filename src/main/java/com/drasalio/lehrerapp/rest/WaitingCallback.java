/*
 * Merges several results into one: only the first result that is not code 2 goes to the wrapped
 * receiver, and each result, forwarded or not, lowers the remaining count set at construction.
 */
package com.drasalio.lehrerapp.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.util.AppUtils;

public class WaitingCallback extends ResultReceiver {

    private ResultReceiver receiver;
    private volatile int remaining;
    private volatile boolean sent;

    public WaitingCallback(ResultReceiver receiver, int total) {
        // With a null handler, send runs onReceiveResult on the sending thread; synchronized
        // serializes concurrent senders.
        super(null);

        this.receiver = receiver;
        remaining = total;
    }

    @Override
    protected synchronized void onReceiveResult(int code, Bundle bundle) {
        // Forwards only the first result that is not a retry (code 2)
        if (!sent && code != 2) {
            sent = true;
            // Runs once, together with the single forwarded result.
            AppUtils.clearTermModified();
            receiver.send(code, bundle);
        }
        // A code 2 result also counts down here, even though it is never forwarded.
        remaining--;
    }

    public final int getRemaining() {
        return remaining;
    }

    public final boolean isWaiting() {
        // True while results are still due and nothing has been forwarded; e.g. with a total of 3,
        // after one error result remaining is 2 and isWaiting is false.
        return (remaining > 0) && isAvailable();
    }

    public final boolean isAvailable() {
        return !sent;
    }

}
