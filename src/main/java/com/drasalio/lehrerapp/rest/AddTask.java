/*
 * Base for add requests: a DataTask with the ADD type, which is a PUT unless modifiedData forces
 * POST, using the add-data error message.
 */
package com.drasalio.lehrerapp.rest;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Entity;

public abstract class AddTask extends DataTask {

    public AddTask(Entity target, String uri, boolean modifiedData, ResultReceiver callback) {
        super(target, uri, HttpMethodType.ADD, modifiedData, callback, R.string.error_add_data);
    }

}
