/*
 * Drives the course part of a student save as a chain of results. Each result with code 2 or 3
 * handles the next course, counting down from the end. Every repository call it makes gets this
 * receiver back, so that call's result triggers the following step. Once all indices are done it
 * clears the saving state, deletes the temporary photos and leaves the screen; any other code
 * stops the chain.
 */
package com.drasalio.lehrerapp.students;

import android.os.Bundle;

import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.PhotoProvider;
import com.drasalio.lehrerapp.util.UiResultReceiver;

/**
 * Runs after a student save and handles one course per result, working from the last index down to
 * index 0.
 */
class StudentUpdatedReceiver extends UiResultReceiver {

	final EditStudentScreen screen;
	/**
	 * Next index to handle plus one; with no courses it starts at 0, so the first result finishes
	 * the save at once.
	 */
	private Integer pendingCount;

	StudentUpdatedReceiver(EditStudentScreen owner) {
		screen = owner;
		owner.setRequestRunning(true);
		// For 3 courses, the first three results handle indices 2, 1 and 0, and the fourth
		// finishes the save.
		pendingCount = owner.courses.size();
	}

	@Override
	protected synchronized void onReceiveResult(int resultCode,
			Bundle resultData) {
		switch (resultCode) {
		case 2:
		case 3:
			// walk the course list backwards, adding or removing one course per result
			--pendingCount;
			if (pendingCount >= 0) {
				if (screen.selectedCourses[pendingCount]
						&& !screen.initialCourses[pendingCount]) {
					ModelRepository.addStudentToCourse(screen.student,
							(Lesson) screen.courses.get(pendingCount),
							this);
				} else if (!screen.selectedCourses[pendingCount]
						&& screen.initialCourses[pendingCount]) {
					ModelRepository.removeStudentFromCourse(
							screen.student,
							(Lesson) screen.courses.get(pendingCount), this);
				} else {
					// An unchanged course needs no repository call, so the same code is sent again
					// to move on to the next index.
					send(resultCode, resultData);
				}
			} else {
				// Only reached after index 0 has been handled.
				screen.saving = false;
				screen.setRequestRunning(false);
				PhotoProvider.deleteOldPhotos();
				screen.goBackOrRefresh();
			}
			break;
		default:
			// Any other code is reported and saving is cleared so the user can save again.
			screen.onResultReceived(resultCode, resultData);
			screen.saving = false;
			break;
		}
	}
}
