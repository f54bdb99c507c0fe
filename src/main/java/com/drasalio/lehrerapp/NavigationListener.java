/*
 * Callbacks for a chosen drawer section and for the navigation button.
 */
package com.drasalio.lehrerapp;

public interface NavigationListener {
	void onSectionSelected(MenuSection section);
	void onNavigationButtonClicked();
}
