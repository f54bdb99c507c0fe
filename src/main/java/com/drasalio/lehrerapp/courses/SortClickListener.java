/*
 * Sort-bar click: it advances the adapter's sort mode, regroups the courses, then updates the
 * label. Regrouping must follow the toggle so the groups use the new key.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;

class SortClickListener implements View.OnClickListener {
    final ScheduleScreen owner;

    SortClickListener(ScheduleScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.courseAdapter.toggleSortMode();
        owner.courseAdapter.regroupCourses();
        owner.sortLabel.setText(owner.courseAdapter.getSortLabel());
    }
}
