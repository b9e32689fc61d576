/*
 * Holds the device's identity, radio and network status values as public strings, with a single
 * int field for the Wi-Fi coverage setting.
 */
package com.aldenex.model;

/**
 * 设备信息 (mark_about)
 */
public class DeviceInfo extends BaseModel
{
    public String uiVersion;
    public String imsi;             // "-1" 表示没有 IMSI
    public String iccid;
    public String frequency;
    public String rssi;
    public String cell;
    public String ssid;
    public String ip;
    public String wan;
    public String macAddress;
    public String softwareVersion;
    public String hardwareVersion;
    public String imei;
    public String max;
    public int wifiRange;           // WIFI 覆盖范围: 50, 75 或 100
}
