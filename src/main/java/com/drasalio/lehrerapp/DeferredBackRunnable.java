/*
 * Holds one screen and, when the posted runnable runs, asks that screen to go back if it is still
 * attached.
 */
package com.drasalio.lehrerapp;

/**
 * Posted by Screen.onResume to go back once a deferred goBackWhenResumed is due.
 */
class DeferredBackRunnable implements Runnable {
	final Screen screen;

	DeferredBackRunnable(Screen screen) {
		this.screen = screen;
	}

	public void run() {
		screen.goBackIfAttached();
	}
}
