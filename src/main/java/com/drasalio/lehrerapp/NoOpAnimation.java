/*
 * Animation subclass that overrides nothing, so running it leaves the view unchanged; it holds its
 * screen.
 */
package com.drasalio.lehrerapp;

import android.view.animation.Animation;

/**
 * An animation that changes nothing; Screen gives it a duration of 0 while popping.
 */
class NoOpAnimation extends Animation {
	final Screen screen;

	NoOpAnimation(Screen screen) {
		this.screen = screen;
	}
}
