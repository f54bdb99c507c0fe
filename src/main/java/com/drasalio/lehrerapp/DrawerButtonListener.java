/*
 * Forwards clicks on the drawer's navigation button to the drawer's NavigationListener.
 */
package com.drasalio.lehrerapp;

import android.view.View;

class DrawerButtonListener implements View.OnClickListener {
  final NavigationDrawer drawer;
  
  DrawerButtonListener(NavigationDrawer drawer) {
    this.drawer = drawer;
  }

public void onClick(View view) {
    drawer.listener.onNavigationButtonClicked();
}
}
