/*
 * Contract for objects that refresh their content when asked.
 */
package com.sydalia.ui.Main;

public interface Refreshable {
	public void refresh();
}
