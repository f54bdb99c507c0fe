/*
 * ResultReceiver bound to one RestTask. Its onReceiveResult runs on the thread of the handler
 * given at construction and hands every code other than 2 to task.sendResult, with the bundle
 * unchanged.
 */
package com.drasalio.lehrerapp.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class RestTaskReceiver extends ResultReceiver {

    final RestTask task;

    RestTaskReceiver(RestTask task, Handler handler) {
        super(handler);

        this.task = task;
    }

    @Override
    protected void onReceiveResult(int code, Bundle bundle) {
        // Code 2 runs the task again
        if (code == 2) {
            task.run();

        } else {
            task.sendResult(code, bundle);
        }
    }

}
