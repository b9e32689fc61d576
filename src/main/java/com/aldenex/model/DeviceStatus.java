/*
 * Serializable snapshot of device status, mostly numeric flags and text values. The heartbeat
 * service parses responses into it and hands it to StatusListener.onStatus. Only
 * getUnreadMessageCount derives a value.
 */
package com.aldenex.model;

import java.io.Serializable;

/**
 * 设备状态
 */
public class DeviceStatus extends BaseModel implements Serializable
{
    private static final long serialVersionUID = 100001L;
    public String networkMode;
    public int networkStatus;
    public int batteryPercent;  // 电池百分比
    public int battery;         // 电池状态
    public int login;
    public int sdcard;
    public String ssid;
    public String wifiKey;
    public int signal;
    public int roam;
    public String cspn;
    public String smsInformation;
    public int fota;
    public int fotaOld;
    public String totalTime;
    public String totalUsage;
    public String usageTotal;
    public String usageTotalTime;
    public String dataLimit;
    public String rate;
    public String rateUpload;
    public String rateDownload;
    public String historyMonth;
    public int userCount;       //已连接设备数量
    public int pin;
    public String encType;
    public ExtenderInfo extender;
    public int wifi;

    public int getUnreadMessageCount()
    {
        int result = 0;

        if (null != this.smsInformation)
        {
            // Needs exactly three comma-separated parts and reads the middle one, so "a,5,b" gives
            // 5. Split drops trailing empty parts, so "a,5," has two parts and gives 0. Null text,
            // other part counts and non-numeric middle text also give 0.
            String[] smsInfos = this.smsInformation.split(",");

            if (smsInfos.length == 3)
            {

                try
                {
                    result = Integer.valueOf(smsInfos[1]);
                }
                catch(Exception e)
                {
                }
            }
        }

        return result;
    }
}
