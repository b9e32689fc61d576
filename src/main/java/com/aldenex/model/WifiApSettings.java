/*
 * Access point settings that copyFrom copies field by field and RequestParams.buildApParams turns
 * into request parameters.
 */
package com.aldenex.model;

/**
 * 无线接入点设置
 */
public class WifiApSettings extends BaseModel
{
    public String ssid;     // 网络名称
    public String key;      // 密钥
    public int encType;     // 加密方式
    public int brd;
    public int sw;  
    public int channel;
    public int bgn;
    public int max;
    public int mode;

    /**
     * Sets every field from the source. buildApParams sends sw as 1 whatever this value holds.
     */
    public void copyFrom(WifiApSettings item)
    {
        this.brd = item.brd;
        this.ssid = item.ssid;
        this.encType = item.encType;
        this.sw = item.sw;
        this.key = item.key;
        this.bgn = item.bgn;
        this.channel = item.channel;
        this.max = item.max;
        this.mode = item.mode;
    }
}
