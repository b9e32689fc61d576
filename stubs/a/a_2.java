/*
 * Stand-in for jcifs.Config under the short name a.a_2 (a = setProperty); hands on to jcifs.
 */
package a;

import jcifs.Config;

public class a_2 {

	/** Config.setProperty(key, value); returns the previous value. */
	public static Object a(String key, String value) {
		return Config.setProperty(key, value);
	}
}
