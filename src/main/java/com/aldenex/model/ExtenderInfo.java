/*
 * Serializable holder for extender details carried inside DeviceStatus: SSID, WPA state and IP
 * address text.
 */
package com.aldenex.model;

import java.io.Serializable;

/**
 * 扩展信息
 */
public class ExtenderInfo extends BaseModel implements Serializable
{
    private static final long serialVersionUID = 100002L;
    public String ssid;
    public String wpaState;
    public String ipAdress;
}
