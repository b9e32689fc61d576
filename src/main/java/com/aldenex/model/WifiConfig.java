/*
 * Holds Wi-Fi settings for RequestParams.buildWifiParams, which lowercases password and so needs
 * it non-null.
 */
package com.aldenex.model;

/**
 * WIFI配置
 */
public class WifiConfig extends BaseModel
{
    public String ssid;     // 网络名称
    public String key;      // 密钥
    public String password;
    public int encType;     // 加密方式
    public int wpa;
    public String mode;
}
