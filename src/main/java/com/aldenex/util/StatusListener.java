/*
 * Callback pair used by the heartbeat service: one call carries each parsed status, the other
 * reports lost contact.
 */
package com.aldenex.util;

import com.aldenex.model.DeviceStatus;

/**
 *  状态监听
 */
public interface StatusListener {
	public void onStatus(DeviceStatus status);
	public void onDeviceDisconnected();    
}
