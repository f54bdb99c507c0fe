package com.drasalio.lehrerapp.model;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.util.UiResultReceiver;

/**
 * A
 * {@link android.os.ResultReceiver}
 * which controls the update of all data.
 */
final class RefreshResultReceiver extends UiResultReceiver {

    /** The initial receiver. */
    final ResultReceiver receiver;

    /**
     * Creates a new instance of this class.
     * @param receiver The user receiver.
     */
    RefreshResultReceiver(ResultReceiver receiver) {
        this.receiver   = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 2 continues the refresh with a null second argument and false. Any other code ends
        // the chain and is forwarded as is.
        if(resultCode == 2)
            // Continue with update.
            ModelRepository.refreshAll(receiver, null, false);
        else
            receiver.send(resultCode, resultData);
    }
}
