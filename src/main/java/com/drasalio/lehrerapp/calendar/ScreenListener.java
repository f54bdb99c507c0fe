package com.drasalio.lehrerapp.calendar;

import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.model.SchoolEvent;

/**
 * CalendarScreen reports title changes and clicked events to its host through this.
 */
public interface ScreenListener {

	/**
	 * This callback is fired when the title of a screen should be changed.
	 * 
	 * @param screen
	 *            the screen whose title changes
	 * @param newTitle
	 *            the title to change the action bar to.
	 */
	public abstract void onTitleSelected(ContentFragment screen, String newTitle);

	/**
	 * This callback is fired when an event is clicked in a screen.
	 * 
	 * @param screen
	 *            the screen where the event is clicked
	 * @param selected
	 *            the event that is selected
	 */
	public abstract void onEventClicked(ContentFragment screen, SchoolEvent selected);

}
