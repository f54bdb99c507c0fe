/*
 * Fragment base that inflates the layout named by getScreenId(), sets the title and options menu,
 * and records itself in the static currentScreen. Navigation runs through navigateTo, pushScreen
 * and navigateUp, which call showScreen to replace R.id.container. Static flags tie all screens
 * together: transitioning blocks navigation briefly after each switch, popping suppresses
 * animations during programmatic pops, and refreshPending lets result callbacks reload the current
 * screen.
 */
package com.drasalio.lehrerapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drasalio.lehrerapp.model.CalendarNote;
import com.drasalio.lehrerapp.model.Entity;
import com.drasalio.lehrerapp.model.Lesson;
import com.drasalio.lehrerapp.model.Lesson2;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.model.SchoolEvent;
import com.drasalio.lehrerapp.model.Student;
import com.drasalio.lehrerapp.util.AppUtils;
import com.drasalio.lehrerapp.util.UiResultReceiver;

import java.util.Calendar;
import java.util.Timer;

/**
 * Base class of all screens. Navigation, screen arguments and syncing are
 * handled here; a screen provides its ContentFragment via getScreenId() and
 * implements the loading logic in loadData(). Show a screen via navigateTo(screen, direction).
 */
public abstract class Screen extends Fragment {
	/**
	 * Process-wide state shared by all screens. currentScreen is set in onCreateView; requestScreen
	 * is set only by setRequestRunning(true) and never cleared here.
	 */
	private static Screen currentScreen, requestScreen;
	/**
	 * Set by beginTransition; while true, navigateTo does nothing and navigateUp only consumes the
	 * back press.
	 */
	private static boolean transitioning = false;
	/**
	 * Read and cleared by refreshIfPending, which then reloads the current screen.
	 */
	private static boolean refreshPending = false;
	/**
	 * True only for the span of a synchronous pop, so onCreateAnimation returns zero-length
	 * animations for it.
	 */
	private static boolean popping = false;
	/**
	 * True between onResume and onPause, which lets goBackWhenResumed defer.
	 */
	private boolean resumed;
	boolean syncing;
	private boolean actionPending;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		if (container == null || getActivity() == null) {
			return null;
		}

		if (App.isAnalyticsEnabled()) {
			Tracker tracker = ((App) getActivity().getApplication()).getTracker();
			if (tracker != null) {
				// The screen name is the ContentFragment name lowercased, with underscores as
				// spaces; for example, A_B becomes a b.
				tracker.setScreenName(getScreenId().name().toLowerCase().replace('_', ' '));
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}

		View view = inflater.inflate(getScreenId().getLayoutRes(), container, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		initViews(view);
		if (getScreenId().getTitleRes() > 0) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getScreenId().getTitleRes());
		}
		// A menu resource of -1 means the screen has no menu of its own, so options are requested
		// only if the sync action is shown.
		setHasOptionsMenu(getScreenId().getMenuRes() != -1 || showsSyncAction());
		// The last screen to build a view becomes current and is not cleared when it goes away, so
		// the static helpers check isAlive().
		currentScreen = this;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skips the first load while a reload is due or progress is showing; data then comes only
		// from a later loadData call.
		if (!ModelRepository.needsReload() && !AppUtils.isProgressShowing()) {
			loadData();
		}
	}

	/**
	 * Pops every back-stack entry; the pop is synchronous, so the popping flag covers exactly
	 * these pops.
	 */
	public static void popBackStackSilently(FragmentManager fm) {
		popping = true;
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		popping = false;
	}

	public static boolean isPopping() {
		return popping;
	}

	public static Screen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Just calls navigateUp() on getCurrentScreen() or returns false if it is null.
	 */
	public static boolean tryNavigateUp() {
		return getCurrentScreen() != null && getCurrentScreen().navigateUp();
	}

	/**
	 * Leaves the flag set while the current screen is the one that last started a request.
	 */
	public static void refreshIfNotRequestScreen() {
		if (getCurrentScreen() != requestScreen)
			refreshIfPending();
	}

	public static void refreshIfPending() {
		if (isRefreshPending()) {
			setRefreshPending(false);
			refreshCurrent();
		}
	}

	public static void refreshCurrent() {
		// currentScreen may be a detached fragment, so loadData runs only for an alive one.
		if (getCurrentScreen() != null && getCurrentScreen().isAlive()) {
			getCurrentScreen().loadData();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Menu resource 0 leaves the menu untouched; -1 clears it and adds only the sync item; any
		// other id is inflated, then the sync item is appended.
		if (getScreenId() != null && getScreenId().getMenuRes() != 0) {
			menu.clear();
			if (getScreenId().getMenuRes() != -1)
				menuInflater.inflate(getScreenId().getMenuRes(), menu);

			if (showsSyncAction()) {
				MenuItem sync = menu.add(Menu.NONE, R.id.action_sync, Menu.NONE, R.string.action_sync);
				sync.setIcon(R.drawable.ic_action_refresh);
				MenuItemCompat.setShowAsAction(sync, MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_sync) {
			startSync();
		} else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	protected final void startSync() {
		// A second tap during a sync, or any sync while progress is showing, is ignored.
		if (syncing || AppUtils.isProgressShowing())
			return;

		syncing = true;
		final FragmentActivity activity = getActivity();
		// The result goes to whichever screen is current when it arrives, not necessarily this
		// one, and then any pending refresh runs.
		UiResultReceiver callback = new UiResultReceiver() {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				syncing = false;
				AppUtils.hideProgress(activity);
				if (getCurrentScreen().isAlive()) {
					getCurrentScreen().onResultReceived(resultCode, resultData);
					refreshIfPending();
				}
			}
		};
		ModelRepository.refreshAll(callback, activity, true);
	}

	/**
	 * A back request made while paused is recorded in actionPending and replayed from onResume, so
	 * it is not lost across a pause.
	 */
	protected final void goBackWhenResumed() {
		if (resumed)
			goBackIfAttached();
		else
			actionPending = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		if (actionPending) {
			actionPending = false;
			// Posted to the main looper so it runs after onResume returns; the flag is cleared
			// first so it fires once.
			new Handler(Looper.getMainLooper()).post(new DeferredBackRunnable(this));
		}
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppUtils.clearChildFragmentManager(this);
	}

	/**
	 * If we are in popping mode we do not want any animation
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation;
		if (isPopping()) {
			animation = new NoOpAnimation(this);
			animation.setDuration(0);
		} else
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		return animation;
	}

	/**
	 * Tries to go back one screen, respecting the parent hierarchy specified in getParentItem().
	 */
	public final boolean navigateUp() {
		// During a transition the back press is reported as handled and nothing happens.
		if (isTransitioning())
			return true;

		FragmentManager fm = getFragmentManager();

		// Returns false, and plain back applies, when there is no parent, nothing to pop, or the
		// latest entry already names the parent; for example, parent CALENDAR matches CALENDAR and
		// CALENDAR 42 but not CALENDARS.
		if (!isAlive() || getActivity() == null || getParentItem() == null || fm.getBackStackEntryCount() <= 0 || fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().matches(getParentItem().name() + "( .*)?")) {
			return false;
		}
		// The parent is created before the pop so onBeforeNavigateUp can hand it state from this
		// screen.
		Screen screen = getParentItem().createScreen();
		onBeforeNavigateUp(screen);
		// The parent takes this screen's place: the latest entry is popped and stacked again in
		// front of the parent, so back from the parent leads where back from here would have.
		String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
		popping = true;
		fm.popBackStackImmediate();
		popping = false;
		showScreen(fm, screen, SlideDirection.LEFT, tag);
		return true;
	}

	protected ContentFragment getParentItem() {
		return getScreenId().getParentItem();
	}

	protected void onBeforeNavigateUp(Screen upScreen) {
	}

	protected final void pushScreen(Screen newScreen) {
		navigateTo(newScreen, SlideDirection.RIGHT);
	}

	protected final void navigateTo(Screen newScreen, SlideDirection slideDirection) {
		// Requests made mid-transition, after detaching, without an activity or while progress
		// shows are dropped silently.
		if (!isTransitioning() && isAlive() && getActivity() != null && !AppUtils.isProgressShowing()) {
			FragmentManager fm = getFragmentManager();

			// If the latest entry already names the target, back leads there, so it goes back; for
			// example, A pushes B (entry named A), then B navigating to A pops B.
			if (fm.getBackStackEntryCount() > 0 && fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals(newScreen.getScreenTag())) {
				goBackIfAttached();
			} else {
				showScreen(fm, newScreen, slideDirection, getScreenTag());
			}
		}
	}

	public final void setRequestRunning(boolean running) {
		if (running)
			requestScreen = this;
		if (getActivity() != null)
			((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(running);
	}

	private void showScreen(FragmentManager fm, Screen newScreen, SlideDirection slideDirection, String tag) {
		// Blocks further navigation for 100 ms so quick repeated taps cannot stack transactions.
		beginTransition();
		FragmentTransaction transaction = fm.beginTransaction();
		// The entry is named by the tag of the screen that back returns to, not newScreen's.
		transaction.addToBackStack(tag);
		slideDirection.applyTo(transaction);
		transaction.replace(R.id.container, newScreen);
		transaction.commit();
		// Runs the commit immediately, so the back stack is already updated when this returns.
		fm.executePendingTransactions();
	}

	public String getScreenTag() {
		// The ContentFragment name plus each present id, stopping at the first missing one; for
		// example, STUDENTS with data1 7 gives STUDENTS 7, and data3 is dropped when data2 is
		// absent.
		String tag = getScreenId().name();
		if (getData1() != null) {
			tag += " " + getData1();
			if (getData2() != null) {
				tag += " " + getData2();
				if (getData3() != null) {
					tag += " " + getData3();
				}
			}
		}
		return tag;
	}

	public final void goBackOrRefresh() {
		// A screen that is gone has nothing to go back from, so the current screen reloads.
		if (!isAlive() || getActivity() == null)
			refreshCurrent();
		else
			getActivity().onBackPressed();
	}

	protected final void goBackIfAttached() {
		if (isAlive() && getActivity() != null)
			getActivity().onBackPressed();
	}

	public static boolean isTransitioning() {
		return transitioning;
	}

	public static void setTransitioning(boolean transitioning) {
		Screen.transitioning = transitioning;
	}

	public static boolean isRefreshPending() {
		return refreshPending;
	}

	public static void setRefreshPending(boolean refreshPending) {
		Screen.refreshPending = refreshPending;
	}

	public static void beginTransition() {
		setTransitioning(true);
		Timer timer = new Timer();
		timer.schedule(new TransitionEndTask(timer), 100);
	}

	/**
	 * Set data one screen to load.
	 */
	public final Screen withData(Entity data) {
		return withData(data, null);
	}

	public final Screen withData(Entity data1, Entity data2) {
		return withData(data1, data2, null);
	}

	/**
	 * data1 must be non-null; the ids are stored as strings and replace any earlier arguments.
	 */
	public final Screen withData(Entity data1, Entity data2, Entity data3) {
		Bundle args = new Bundle();
		args.putString("data1", data1.getId());
		if (data2 != null)
			args.putString("data2", data2.getId());
		if (data3 != null)
			args.putString("data3", data3.getId());
		setArguments(args);
		return this;
	}

	/**
	 * Set data one screen to load.
	 */
	public final Screen withDate(Calendar date) {
		// Stores the date as a long under data1, so getData1 reads null for it and the screen tag
		// is just the name.
		Bundle args = new Bundle();
		args.putLong("data1", date.getTimeInMillis());
		setArguments(args);
		return this;
	}

	protected final String getData1() {
		return getArguments() == null ? null : getArguments().getString("data1");
	}

	protected final String getData2() {
		return getArguments() == null ? null : getArguments().getString("data2");
	}

	protected final String getData3() {
		return getArguments() == null ? null : getArguments().getString("data3");
	}

	protected final void setData2(Entity data2) {
		// Requires arguments already set by withData or withDate; it adds or overwrites data2 in
		// place.
		getArguments().putString("data2", data2.getId());
	}

	protected SchoolEvent loadSchoolEvent() {
		// Each loader returns null when no id was passed; otherwise it returns whatever
		// ModelRepository finds for data1.
		if (getArguments() == null || getData1() == null)
			return null;

		return ModelRepository.getAppointment(getData1());
	}

	protected Student loadStudent() {
		if (getArguments() == null || getData1() == null)
			return null;

		return ModelRepository.getStudent(getData1());
	}

	public Lesson loadCourse() {
		if (getArguments() == null || getData1() == null)
			return null;

		return ModelRepository.getCourse(getData1());
	}

	public Lesson2 loadLesson() {
		if (getArguments() == null || getData1() == null)
			return null;

		return ModelRepository.getLesson(getData1());
	}

	protected CalendarNote loadCalendarNote() {
		if (getArguments() == null || getData1() == null)
			return null;

		return ModelRepository.getCalendarNote(getData1());
	}

	protected Calendar getDataCalendar() {
		if (getArguments() == null)
			return null;

		// 0 serves as the absent marker, so a stored time of exactly 0 ms also yields null.
		long date = getArguments().getLong("data1", 0);
		if (date == 0)
			return null;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);

		return calendar;
	}

	protected final boolean isAlive() {
		// Alive means added, not detached and not being removed; navigation and result paths check
		// it.
		return isAdded() && !isDetached() && !isRemoving();
	}

	public final void onResultReceived(int resultCode, Bundle resultData) {
		// The request ends on every result, even when this screen is no longer alive.
		setRequestRunning(false);
		if (isAlive())
			AppUtils.handleMessage(getActivity(), resultCode, resultData);
	}

	public static String getTextOf(EditText editText) {
		return AppUtils.getTrimmedText(editText);
	}

	protected final void showMessage(int msgRes) {
		AppUtils.showToast(getActivity(), msgRes);
	}

	protected boolean showsSyncAction() {
		return true;
	}

	protected void initViews(View rootView) {
	}

	public void loadData() {
	}

	/**
	 * Subclasses must override this, because onCreateView calls methods on the result without a
	 * null check.
	 */
	public ContentFragment getScreenId() {
		return null;
	}

	/**
	 * For result codes 2 and 3 it only ends the request, refreshing the current screen if this
	 * one is gone. Other codes are passed to onResultReceived.
	 */
	public static class UpdateOnSuccessIfScreenChanged extends UiResultReceiver {
		final Screen screen;

		public UpdateOnSuccessIfScreenChanged(Screen screen) {
			this.screen = screen;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case 2:
			case 3:
				screen.setRequestRunning(false);
				if (!screen.isAlive() || screen.getActivity() == null)
					refreshCurrent();
				break;

			default:
				screen.onResultReceived(resultCode, resultData);
				break;
			}
		}
	}

	/**
	 * Codes 2 and 3 end the request and go back, or reload the current screen when this one is
	 * gone; other codes go to onResultReceived.
	 */
	public static class BackOrUpdateOnSuccess extends UiResultReceiver {
		final Screen screen;

		public BackOrUpdateOnSuccess(Screen screen) {
			this.screen = screen;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case 2:
			case 3:
				screen.setRequestRunning(false);
				screen.goBackOrRefresh();
				break;

			default:
				screen.onResultReceived(resultCode, resultData);
				break;
			}
		}
	}
}
