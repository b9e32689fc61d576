/*
 * Callback contract with a single method that takes no arguments and returns nothing.
 */
package com.zennora.set;

public interface LoadListener {
	void onLoaded();
}
