/*
 * Applies a row's switch changes to one student's absence: on sets lateness to -1, off sets it to
 * 0 and forwards a click for that row.
 */
package com.drasalio.lehrerapp.courses;

import android.view.View;

import com.drasalio.lehrerapp.model.Absence;
import com.drasalio.lehrerapp.util.OnSwitchListener;

class AttendanceSwitchListener implements OnSwitchListener {

	final AttendanceAdapter adapter;
	final Absence absence;
	final View view;
	final int position;

	AttendanceSwitchListener(AttendanceAdapter adapter, Absence absence, View view, int position) {
		this.adapter = adapter;
		this.absence = absence;
		this.view = view;
		this.position = position;
	}
	
	@Override
	public void onSwitched(int switchId, boolean isSwitched) {
		absence.setLateness(isSwitched ? -1 : 0);

		if (!isSwitched) {
			// Adds one to match the header offset the screen subtracts, so adapter index 2 arrives
			// as position 3 and resolves back to student 2.
			adapter.itemClickListener.onItemClick(null,
				view, position + 1, 0);
		}
	}
	
}
