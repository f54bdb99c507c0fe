/*
 * Forwards only the tapped position to the drawer's selectItem; the row view and the id are
 * ignored.
 */
package com.drasalio.lehrerapp;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
  final NavigationDrawer drawer;
  
  DrawerItemClickListener(NavigationDrawer drawer) {
    this.drawer = drawer;
  }

public void onItemClick(AdapterView parent, View view, int position, long id) {
    drawer.selectItem(position);
}
}
