/*
 * Drawer toggle that, on each open or close, rebuilds the activity's options menu while the drawer
 * fragment is added, and on the first open stores that the drawer has been seen.
 */
package com.drasalio.lehrerapp;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {
	final NavigationDrawer drawer;

	DrawerToggle(NavigationDrawer drawer, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
        this.drawer = drawer;
	}

	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		if (drawer.isAdded())
			drawer.getActivity().supportInvalidateOptionsMenu();
	}

	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		if (drawer.isAdded()) {
			// The in-memory flag skips the preferences write on every opening after the first.
			if (!drawer.drawerLearned) {
				drawer.drawerLearned = true;
				PreferenceManager.getDefaultSharedPreferences(drawer.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
			}
			drawer.getActivity().supportInvalidateOptionsMenu();
		}
	}
}
