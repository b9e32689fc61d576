/*
 * Holds the network settings that RequestParams.buildNetworkParams sends, with helpers that turn
 * UI choices into device codes. A connectMode of 0 means automatic. The APN choice is split over
 * apnMode and apnIndex, and index 0 means mode 0. The DNS setters blank out values given as the
 * text "0" or "null". copyFrom makes a deep copy of the APN list.
 */
package com.aldenex.model;

import java.util.ArrayList;
import java.util.List;

/**
 *  网络设置
 */
public class NetworkSetting extends BaseModel
{
    public int connectMode;  		//连接模式
    public int networkModem;       //模式
    public int networkStatus;
    public int apnIndex;
    public int apnMode;
    public List<ApnSettings> apnList;
    public int ipMode;
    public String dnsMode;        //DNS模式
    public String dns1;           //第一个DNS
    public String dns2;           //第二个DNS
    public String upnp;
    public String ping;
    public String wanAccess;       //wan口使用

    public void setDns1(String dns1)
    {
        // Both the literal texts "0" and "null" become empty, while a real null is stored as it
        // is.
        if ("0".equals(dns1) || "null".equals(dns1))
        {
            this.dns1 = "";
        }
        else
        {
            this.dns1 = dns1;
        }
    }

    public void setDns2(String dns2)
    {
        if ("0".equals(dns2) || "null".equals(dns2))
        {
            this.dns2 = "";
        }
        else
        {
            this.dns2 = dns2;
        }
    }

    public boolean isConnectModeAuto()
    {
        return this.connectMode == 0;
    }

    public void setConnectMode(boolean isConnectModeAuto)
    {
        this.connectMode = isConnectModeAuto ? 0 : 1;
    }

    /**
     * Example: apnMode 1 with apnIndex 4 returns 4, while apnMode 0 returns 0 whatever apnIndex
     * holds.
     */
    public int getApnIndex()
    {
        return this.apnMode == 1 ? this.apnIndex : 0;
    }

    public void setApnIndex(int index)
    {
        // Index 0 only sets apnMode to 0 and leaves the old apnIndex in place. buildNetworkParams
        // still sends that old value as apn_index when an APN profile is given.
        if (index == 0)
        {
            this.apnMode = 0;
        }
        else
        {
            this.apnMode = 1;
            this.apnIndex = index;
        }
    }

    public void copyFrom(NetworkSetting item)
    {
        this.connectMode = item.connectMode;
        this.networkModem = item.networkModem;
        this.networkStatus = item.networkStatus;
        this.apnIndex = item.apnIndex;
        this.apnMode = item.apnMode;
        this.ipMode = item.ipMode;
        this.dnsMode = item.dnsMode;
        this.dns1 = item.dns1;
        this.dns2 = item.dns2;
        this.upnp = item.upnp;
        this.ping = item.ping;
        this.wanAccess = item.wanAccess;

        // This object's own list is reused and created only when null. It is then cleared so
        // entries from earlier copies don't remain.
        if (this.apnList == null)
        {
            this.apnList = new ArrayList<ApnSettings>();
        }

        this.apnList.clear();

        // A null source list leaves this list empty rather than null.
        if (item.apnList != null)
        {
            for (int i = 0; i < item.apnList.size(); ++i)
            {
                // Each APN is copied into a new ApnSettings, so later edits to this list don't
                // touch the source items.
                ApnSettings newItem = new ApnSettings();
                newItem.copyFrom(item.apnList.get(i));
                this.apnList.add(newItem);
            }
        }
    }

    @Override
    public String toString()
    {
        return "BLMNetworkSetting{" +
                "networkConnectMode=" + connectMode +
                ", networkModem=" + networkModem +
                ", networkStatus=" + networkStatus +
                ", apnIndex=" + apnIndex +
                ", apnMode=" + apnMode +
                ", ipMode=" + ipMode +
                ", dnsMode='" + dnsMode + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                ", upnp='" + upnp + '\'' +
                ", ping='" + ping + '\'' +
                ", wanAccess='" + wanAccess + '\'' +
                ", list=" + apnList +
                '}';
    }
}
