/*
 * Shows a single switch that reads and writes whether ReminderScheduler notifications are enabled,
 * without the sync action.
 */
package com.drasalio.lehrerapp.settings2;

import android.view.View;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.model.ReminderScheduler;
import com.drasalio.lehrerapp.util.OnSwitchListener;
import com.drasalio.lehrerapp.util.Switch;

public class NotificationsScreen extends Screen implements OnSwitchListener {

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.GENERAL_NOTIFICATIONS;
	}

	@Override
	protected boolean showsSyncAction() {
		return false;
	}

	@Override
	protected final void initViews(View rootView) {
		Switch sEnabled = (Switch)rootView.findViewById(R.id.SEnabled);
		// Set from the current setting before the listener is attached, so opening the screen does
		// not write the value back.
		sEnabled.set(ReminderScheduler.isNotificationsEnabled());
		sEnabled.setOnSwitchListener(this);
	}
	
	@Override
	public void onSwitched(int switchId, boolean isSwitched) {
		// Each toggle is written straight to ReminderScheduler with no separate save step.
		ReminderScheduler.setNotificationsEnabled(isSwitched);
	}

}
