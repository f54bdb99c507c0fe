/*
 * When the container's layout is ready, loads the edit screen's portrait. A picked photo URI wins,
 * with the no-picture drawable as fallback; otherwise the student's image or placeholder is
 * loaded; with neither, nothing is loaded.
 */
package com.drasalio.lehrerapp.students;

import android.view.View;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.LayoutWaiter;

class StudentPortraitHolder extends LayoutWaiter {

	final EditStudentScreen screen;
	
	StudentPortraitHolder(EditStudentScreen screen, View container) {
		super(container);
		this.screen = screen;
	}

	@Override
	protected void onReady() {
		if(screen.photoUri != null)
			AppUtils.loadImage(screen.photoUri, screen.getActivity(),
				screen.portrait, R.drawable.nopic_ph);
		else if(screen.student != null)
			screen.student.loadImageOrPlaceholder(screen.getActivity(), screen.portrait);
	}
	
}
