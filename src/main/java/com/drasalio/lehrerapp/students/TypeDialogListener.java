/*
 * Applies the gender picked in the edit screen's dialog to its student and shows that gender's
 * label. Item index id maps to Gender.values()[id + 1], so item 0 picks the second constant.
 */
package com.drasalio.lehrerapp.students;

import android.content.DialogInterface;

import com.drasalio.lehrerapp.model.Gender;

class TypeDialogListener implements DialogInterface.OnClickListener {
	
	final EditStudentScreen screen;
	
	TypeDialogListener(EditStudentScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if(screen.student == null)
			return;
		screen.student.setGender(Gender.values()[id + 1]);
		screen.genderView.setText(screen.student.getGender().getLabelResId());
	}
	
}
