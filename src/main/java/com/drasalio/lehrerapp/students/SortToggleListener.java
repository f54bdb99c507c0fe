/*
 * Forwards a tap on the sort control to the students screen, which flips the sort order and
 * reloads.
 */
package com.drasalio.lehrerapp.students;

import android.view.View;

class SortToggleListener implements View.OnClickListener {

    final StudentsScreen owner;

    SortToggleListener(StudentsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.toggleSort();
    }

}
