/*
 * Base for edit requests: a DataTask with the EDIT type and modifiedData always false, so it is
 * always a POST, using the edit-data error message.
 */
package com.drasalio.lehrerapp.rest;

import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.Entity;

public abstract class EditTask extends DataTask {

    public EditTask(Entity target, String uri, ResultReceiver callback) {
        super(target, uri, HttpMethodType.EDIT, false, callback, R.string.error_edit_data);
    }

}
