/*
 * Hosts the drawer and the screen container, and turns section choices, the drawer button and Back
 * into screen changes. onCreate sets up the drawer first, because showRootScreen and the sync
 * callback both depend on it. It then loads cached data, gets the credentials from the saved
 * settings or the login dialog, and listens for connectivity changes until onDestroy. Syncs and
 * logins report back through UiResultReceiver callbacks, which hide the progress, inform the
 * current screen and reload it. Reminder intents are handled both in onCreate and in onNewIntent.
 */
package com.drasalio.lehrerapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.ReminderScheduler;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.UiResultReceiver;

/**
 * The one activity: the drawer and the container that shows the screens. At start it loads the
 * cached data of a saved term and asks for the login when no credentials are saved.
 */
public class MainActivity extends AppCompatActivity implements NavigationListener {
	private NavigationDrawer navigationDrawer;
	private ConnectivityReceiver connectivityReceiver;
	private AlertDialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The drawer fragment comes from the inflated layout, so it can be found only after
		// setContentView.
		navigationDrawer = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// setUp selects the saved section, which calls back onSectionSelected and shows that
		// section's root screen.
		navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Skipped when no term is chosen. The load reports through the same newSyncReceiver
		// callback as a full sync.
		if (ModelRepository.getCurrentTerm() != null)
			ModelRepository.loadAll(newSyncReceiver(), this);
		// A saved password is handed to ModelRepository, so a sync can log in again.
		if (AppUtils.getEmail().isEmpty() || !AppUtils.isPasswordSaved()) {
			// With an empty e-mail or no saved password, ModelRepository gets no credentials, so
			// the user must log in. A successful login then stores the credentials and syncs.
			showLoginDialog(AppUtils.getEmail());
		} else {
			ModelRepository.setUsername(AppUtils.getEmail());
			ModelRepository.setPassword(AppUtils.getPassword());
		}

		connectivityReceiver = new ConnectivityReceiver(this);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The launching intent may come from a reminder notification. onNewIntent covers the case
		// where the activity is already running.
		ReminderScheduler.showReminderDialog(this, getIntent());
		AppUtils.showRatingPromptIfDue(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the reminder rather than the
		// launch intent.
		setIntent(intent);
		ReminderScheduler.showReminderDialog(this, intent);
	}

	@Override
	public void onSectionSelected(MenuSection section) {
		showRootScreen(section.toScreenId());
	}

	@Override
	public void onNavigationButtonClicked() {
		navigationDrawer.closeDrawer();
		// A section row closes the drawer through selectItem, but this path must close it itself.
		showRootScreen(ContentFragment.NEWS);
	}

	/**
	 * Clears the back stack and shows the screen in the container, so back from it leaves the app.
	 */
	private void showRootScreen(ContentFragment screenId) {
		FragmentManager fm = getSupportFragmentManager();
		// The stack is emptied before replace, so the new root is the only screen left.
		Screen.popBackStackSilently(fm);
		fm.beginTransaction().replace(R.id.container, screenId.createScreen()).commit();
	}

	@Override
	public void onBackPressed() {
		// Back is tried in this order: close the drawer, then go up within the section, then the
		// default, which finishes the activity when the back stack is empty.
		if (navigationDrawer.isDrawerOpen())
			navigationDrawer.closeDrawer();
		else if (!Screen.tryNavigateUp())
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the change on to the toggle created in NavigationDrawer.setUp.
		navigationDrawer.drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before the normal dispatch on every touch, so a tap outside a text field hides the
		// keyboard and still reaches its view.
		AppUtils.hideKeyboardOnTouchOutside(event, this);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Syncs everything with the server, logging in with the saved credentials; without them it
	 * asks for the login first.
	 */
	void syncData() {
		// Checks ModelRepository's credentials, not the saved settings. Without both, the user is
		// asked to log in first, and a successful login calls syncData again.
		if (ModelRepository.getUsername() == null || ModelRepository.getPassword() == null) {
			showLoginDialog(AppUtils.getEmail());
			return;
		}
		ModelRepository.refreshAll(newSyncReceiver(), this, true);
	}

	/**
	 * Hides the progress, reports the result to the current screen and reloads it; with no term
	 * chosen after a sync, it goes to the settings to choose one.
	 */
	private UiResultReceiver newSyncReceiver() {
		return new UiResultReceiver() {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// The progress is hidden on every result, whatever the code.
				AppUtils.hideProgress(MainActivity.this);
				Screen screen = Screen.getCurrentScreen();
				// The screen may have been destroyed while the sync ran, so it is checked before
				// being told.
				if (screen != null && screen.isAlive())
					screen.onResultReceived(resultCode, resultData);
				// Only results 2 and 3 go on to a reload. Any other code stops once the screen has
				// been told.
				if (resultCode != 2 && resultCode != 3)
					return;
				// With no term after the sync there is nothing to reload, so the drawer selects
				// SETTINGS. Through onSectionSelected that also shows the settings root screen.
				if (ModelRepository.getCurrentTerm() == null) {
					AppUtils.showToast(MainActivity.this, R.string.toast_select_term_first);
					navigationDrawer.selectItem(MenuSection.SETTINGS.ordinal());
				} else
					Screen.refreshCurrent();
			}
		};
	}

	/** Asks for the login, the e-mail field filled with the given one. */
	private void showLoginDialog(String emailText) {
		// Prevents a second dialog when the login is asked for while one is still open.
		if (loginDialog != null && loginDialog.isShowing())
			return;
		View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
		final EditText email = (EditText) view.findViewById(R.id.EtEmail);
		final EditText password = (EditText) view.findViewById(R.id.EtPassword);
		final CheckBox savePassword = (CheckBox) view.findViewById(R.id.CbSavePassword);
		email.setFilters(AppUtils.emailFilters);
		password.setFilters(AppUtils.noSpaceFilters);
		email.setText(emailText);
		savePassword.setChecked(AppUtils.isPasswordSaved());

		loginDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.label_login_title)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.label_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The fields are read when the button is pressed. The dialog closes on
						// that click, so a failed login has to build a new one.
						login(Screen.getTextOf(email), Screen.getTextOf(password), savePassword.isChecked());
					}
				})
				.show();
	}

	/**
	 * On success the credentials are saved and everything is synced; otherwise the message is
	 * shown and the login asked for again.
	 */
	private void login(final String email, final String password, final boolean savePassword) {
		ModelRepository.login(email, password, new UiResultReceiver() {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// The credentials are stored only after a result of 2. The checkbox value is
				// passed along to decide whether the password is kept.
				if (resultCode == 2) {
					AppUtils.saveCredentials(email, password, savePassword);
					// syncData checks ModelRepository's username and password, not the values just
					// saved, before starting the full sync.
					syncData();
				} else {
					AppUtils.handleMessage(MainActivity.this, resultCode, resultData);
					// Reopens with the typed e-mail filled in; the new dialog's password field
					// starts empty.
					showLoginDialog(email);
				}
			}
		});
	}
}
