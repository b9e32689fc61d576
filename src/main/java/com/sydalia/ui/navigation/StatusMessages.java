/*
 * Lazily builds and caches one shared list of seven connection status strings, in which positions
 * 0 and 4 to 6 all read Connected.
 */
package com.sydalia.ui.navigation;

import java.util.ArrayList;

public class StatusMessages {
	static ArrayList<String> states;
	
	
	public static ArrayList<String> getStates() { 
		if (states == null) {
			states = new ArrayList<String>();
			states.add("Connected");
			states.add("Disconnected");
			states.add("Connecting...");
			states.add("Tearing down...");
			states.add("Connected");
			states.add("Connected");
			states.add("Connected");
		} 
		return states;
	}

}
