/*
 * Lists the three write kinds, each tied to its HTTP verb and a label resource.
 */
package com.drasalio.lehrerapp.rest;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.util.AppUtils;

public enum HttpMethodType {

    ADD(HttpMethod.PUT, R.string.label_add),
    EDIT(HttpMethod.POST, R.string.label_edit),
    REMOVE(HttpMethod.DELETE, R.string.label_remove);

    private HttpMethod httpMethod;
    private int labelRes;

    HttpMethodType(HttpMethod httpMethod, int labelRes) {
        this.httpMethod = httpMethod;
        this.labelRes = labelRes;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String toString() {
        // The label is localized through AppUtils.getResources(), so this needs resources to be
        // available; use getHttpMethod, not toString, for the verb.
        return AppUtils.getResources().getString(labelRes);
    }

}
