package com.drasalio.lehrerapp.students;

import android.view.View;

import com.drasalio.lehrerapp.util.LayoutWaiter;

/**
 * Reloads the owner's portrait through the owner's student.
 */
class PortraitLoadTask extends LayoutWaiter {

    final StudentDetailsScreen owner;

    PortraitLoadTask(StudentDetailsScreen owner, View portrait) {
        super(portrait);
        this.owner = owner;
    }

    @Override
    protected void onReady() {
        // Reads the student and portrait from the owner at call time, so it uses the current ones,
        // once a student has loaded.
        if (owner.student != null)
            owner.student.loadImageOrPlaceholder(owner.getActivity(), owner.portrait);
    }

}
