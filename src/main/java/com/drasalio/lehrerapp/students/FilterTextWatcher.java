/*
 * Re-runs the students list filter on every edit of the filter field, using whichever adapter the
 * owning screen currently holds.
 */
package com.drasalio.lehrerapp.students;

import android.text.Editable;
import android.text.TextWatcher;

class FilterTextWatcher implements TextWatcher {

    final StudentsScreen owner;

    FilterTextWatcher(StudentsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The adapter is null until loadData has run, so edits made before then are ignored.
        if (owner.adapter != null) {
            // Rows are cleared first, so the list stays empty until the filter publishes its
            // results.
            owner.adapter.clearItems();
            owner.adapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
