/*
 * Builds one drawer row per MenuSection constant, in declaration order, with the section's title
 * and icon set on a single TextView.
 */
package com.drasalio.lehrerapp;

import android.view.View;
import android.widget.TextView;

import com.drasalio.lehrerapp.util.ViewBindingArrayAdapter;

class MenuAdapter extends ViewBindingArrayAdapter<MenuSection> {
	final NavigationDrawer drawer;

	MenuAdapter(NavigationDrawer drawer) {
		super(drawer.getSupportActionBar().getThemedContext(), R.layout.item_menu, MenuSection.values());
		this.drawer = drawer;
	}

	@Override
	protected void bindView(View view, int position, MenuSection item) {
		// The item_menu layout root must be a TextView, or this cast fails.
		TextView textView = (TextView) view;
		textView.setText(item.getTitleRes());
		textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
	}
}
