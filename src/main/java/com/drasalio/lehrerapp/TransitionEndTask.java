package com.drasalio.lehrerapp;

import java.util.TimerTask;

/**
 * Scheduled by Screen.beginTransition; ends the transition, so navigation is allowed again.
 */
class TransitionEndTask extends TimerTask {
	@Override
	public void run() {
		Screen.setTransitioning(false);
	}
}
