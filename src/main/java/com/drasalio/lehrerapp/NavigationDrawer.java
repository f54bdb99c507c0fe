/*
 * Fragment inside the activity's DrawerLayout that lists the sections. It turns a row tap, the
 * news button or a restored selection into NavigationListener calls on the host. The host must
 * implement NavigationListener and must call setUp after its layout exists, since the drawer
 * layout and its container view are known only from then on. Until then, isDrawerOpen returns
 * false and closeDrawer does nothing. The selected position is the only state saved across
 * recreation; the learned flag comes from the default preferences.
 */
package com.drasalio.lehrerapp;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The navigation drawer: one row per MenuSection and one button. It opens by itself until the user
 * has opened it once, and keeps the selected section across recreation (first start: 0, the
 * calendar).
 */
public class NavigationDrawer extends Fragment {
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	NavigationListener listener;
	DrawerToggle drawerToggle;
	boolean drawerLearned;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private View fragmentContainerView;
	private int currentSelectedPosition = 0;
	private boolean fromSavedInstanceState;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host does not implement NavigationListener.
		listener = (NavigationListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a later selection does not reach a detached activity; selectItem checks for
		// null.
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is only read here, from the default preferences.
		drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			// Marks a restore, so setUp does not open the drawer again after recreation.
			fromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets the drawer toggle see the Home button.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drawer_navigation, container, false);
		drawerListView = (ListView) view.findViewById(R.id.LvDrawer);
		drawerListView.setAdapter(new MenuAdapter(this));
		drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
		// Restores the check mark for a position chosen before the view existed, such as a
		// restored one.
		drawerListView.setItemChecked(currentSelectedPosition, true);
		view.findViewById(R.id.BtNews).setOnClickListener(new DrawerButtonListener(this));
		return view;
	}

	/**
	 * Called by the activity once its layout is set: shows the selected section and, until the
	 * user has learned of the drawer, opens it.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId is the drawer's own container, the view that DrawerLayout opens and closes.
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		// setDrawerListener replaces any earlier listener, so the toggle is the only one.
		drawerLayout.setDrawerListener(drawerToggle);
		// Notifies the listener right away, so the activity shows the section's root screen while
		// still in onCreate.
		selectItem(currentSelectedPosition);

		// Opens only on a fresh start before the drawer is learned, never after a restore.
		if (!drawerLearned && !fromSavedInstanceState)
			drawerLayout.openDrawer(fragmentContainerView);
		drawerLayout.post(new DrawerSelectRunnable(this));
	}

	/**
	 * position must be a valid MenuSection ordinal, or values()[position] throws. The list view
	 * may not exist yet, hence the null check.
	 */
	void selectItem(int position) {
		currentSelectedPosition = position;
		if (drawerListView != null)
			drawerListView.setItemChecked(position, true);
		// Closes before notifying, so the new screen appears while the drawer is already shutting.
		closeDrawer();
		if (listener != null)
			listener.onSectionSelected(MenuSection.values()[position]);
	}

	public boolean isDrawerOpen() {
		// False before setUp, while drawerLayout is still null.
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	public void closeDrawer() {
		if (drawerLayout != null)
			drawerLayout.closeDrawer(fragmentContainerView);
	}

	ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the position is saved; whether the drawer was open is not.
		outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the Home button first, and anything it does not handle goes to the
		// default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
