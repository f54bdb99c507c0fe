/*
 * Calls syncState on the drawer's toggle so its indicator matches the drawer state.
 */
package com.drasalio.lehrerapp;

class DrawerSelectRunnable implements Runnable {
  final NavigationDrawer drawer;
  
  DrawerSelectRunnable(NavigationDrawer drawer) {
    this.drawer = drawer;
  }

	public void run() {
		drawer.drawerToggle.syncState();
	}
}
