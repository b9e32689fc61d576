/*
 * Listener method receiving an id string and two SizeInfo values together.
 */
package com.pages.other;

import com.pages.other.utils.SizeInfo;

public interface PairCallback {
	void onPairSelected(String obuId, SizeInfo size1, SizeInfo size2);
}
