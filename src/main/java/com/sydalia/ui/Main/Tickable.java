/*
 * Contract for objects advanced one step on each call to tick.
 */
package com.sydalia.ui.Main;

public interface Tickable {
	public void tick();
}
