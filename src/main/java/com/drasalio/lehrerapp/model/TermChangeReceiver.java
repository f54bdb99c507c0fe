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
final class TermChangeReceiver extends ResultReceiver {

    /** The term to reload. */
    final ContentItem term;

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param handler The handler that defines the thread to receive callback.
     * @param term The term to reload.
     * @param receiver The user receiver.
     */
    TermChangeReceiver(Handler handler, ContentItem term, ResultReceiver receiver) {
        super(handler);
        this.term       = term;
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 2 starts a full resync for the new term. Every other code goes straight to
        // the user receiver, with its data unchanged.
        if(resultCode == 2) {
            // Sync data and send response.
            ModelRepository.deleteCachedFiles();
            // These are set before syncAll so that the sync skips the cache check. The new term's
            // modified time becomes the reference time for the data.
            ModelRepository.skipCache       = true; // Skip cache check
            ModelRepository.newDataTime     = term.getModifiedTime();
            AppUtils.saveTerm(term);
            ModelRepository.syncAll(receiver);
        }
        else
            receiver.send(resultCode, resultData);
    }
}
