/*
 * Bundles four animation resources for each direction and applies them to a fragment transaction
 * in one call.
 */
package com.drasalio.lehrerapp;

import android.support.v4.app.FragmentTransaction;

/**
 * The animations of a screen change: RIGHT goes forward (the new screen comes in from the right),
 * LEFT goes up (it comes in from the left), DOWN goes into another section (it comes down from
 * the top). Going back plays them in reverse.
 */
public enum SlideDirection {
	/**
	 * LEFT uses RIGHT's pop pair as its enter and exit pair and RIGHT's enter and exit pair as its
	 * pop pair, so going up mirrors going forward.
	 */
	LEFT(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left),
	RIGHT(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right),
	DOWN(R.anim.slide_in_top, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_top);

	private final int enter;
	private final int exit;
	private final int popEnter;
	private final int popExit;

	private SlideDirection(int enter, int exit, int popEnter, int popExit) {
		this.enter = enter;
		this.exit = exit;
		this.popEnter = popEnter;
		this.popExit = popExit;
	}

	public void applyTo(FragmentTransaction transaction) {
		// Must be called before add or replace, because setCustomAnimations affects only the
		// operations added after it.
		transaction.setCustomAnimations(enter, exit, popEnter, popExit);
	}
}
