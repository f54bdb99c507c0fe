package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.util.AppUtils;

/**
 * A
 * {@link android.os.ResultReceiver}
 * which controls the update of the term and course data.
 */
final class TermLoadReceiver extends ResultReceiver {

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param handler The handler that defines the thread to receive callback.
     * @param receiver The user receiver.
     */
    TermLoadReceiver(Handler handler, ResultReceiver receiver) {
        super(handler);
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The current term is read before anything changes. newDataTime starts from the stored
        // term time.
        ContentItem oldTerm = ModelRepository.getCurrentTerm();
        ModelRepository.newDataTime = AppUtils.getTermModified();
        // The cases fall through. Code 0 first reduces terms to the current one, then runs the
        // check of 2. That check falls into 1 and forwards the result unless a sync starts. Other
        // codes are dropped.
        switch(resultCode) {
            case 0:
                if(oldTerm != null) {
                    ModelRepository.terms.clear();
                    ModelRepository.terms.put(oldTerm.getId(), oldTerm);
                }
            case 2:
                // Check for modifications
                if(oldTerm != null) {
                    // Example: a stored time of 100 and a term time of 150 set skipCache and save
                    // 150. A term time of 100 or less keeps the cache.
                    ModelRepository.skipCache       = oldTerm.getModifiedTime() > ModelRepository.newDataTime;
                    ModelRepository.newDataTime     = oldTerm.getModifiedTime();
                    AppUtils.saveTermModified(ModelRepository.newDataTime);
                    // A sync also runs when courses were never loaded. The break then keeps the
                    // result from reaching the user receiver as well.
                    if(ModelRepository.skipCache || !ModelRepository.coursesLoaded) {
                        // Sync data.
                        ModelRepository.syncAll(receiver);
                        break;
                    }
                }
            case 1:
                receiver.send(resultCode, resultData);
                break;
            default:
                break;
        }
    }
}
