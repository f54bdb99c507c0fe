/*
 * Base for remove requests: a DataTask with the REMOVE type, which is a DELETE unless modifiedData
 * forces POST, using the remove-data error message.
 */
package com.drasalio.lehrerapp.rest;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Entity;

public abstract class RemoveTask extends DataTask {

    public RemoveTask(Entity target, String uri, boolean modifiedData, ResultReceiver callback) {
        super(target, uri, HttpMethodType.REMOVE, modifiedData, callback,
                R.string.error_remove_data);
    }

}
