/*
 * Timer task that clears Screen's transitioning flag when it fires, then cancels its own timer, so
 * each timer runs it only once.
 */
package com.drasalio.lehrerapp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduled by Screen.beginTransition; ends the transition, so navigation is allowed again, and
 * then its timer, whose thread would otherwise wait on.
 */
class TransitionEndTask extends TimerTask {
	private final Timer timer;

	TransitionEndTask(Timer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		// Runs on the timer's thread, not on the UI thread.
		Screen.setTransitioning(false);
		timer.cancel();
	}
}
