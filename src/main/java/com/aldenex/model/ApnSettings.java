/*
 * Holds one APN profile as strings and converts two device conventions. The setters turn a lone
 * dash into an empty string. The auth mode is stored as a string code that maps to an int code,
 * with 0 and 3 swapped. copyFrom duplicates another profile field by field.
 */
package com.aldenex.model;

import android.text.TextUtils;

/**
 *APN属性
 */
public class ApnSettings extends BaseModel
{
    public String apnName;     // APN名字
    public String username;    // APN用户名
    public String password;    // APN帐户密码
    public String apn;         // APN地址
    public String number;      // APN拨号号码
    public String authMode;    // APN认证模式

    public void setApnName(String name)
    {
        this.apnName = this.emptyIfDash(name);
    }

    public void setUsername(String username)
    {
        this.username = this.emptyIfDash(username);
    }

    public void setPassword(String password)
    {
        this.password = this.emptyIfDash(password);
    }

    public void setApn(String apn)
    {
        this.apn = this.emptyIfDash(apn);
    }

    public void setNumber(String number)
    {
        this.number = this.emptyIfDash(number);
    }

    public String getApnNameOrDefault(String def)
    {
        return TextUtils.isEmpty(this.apnName) ? def : this.apnName;
    }

    /**
     * Inverse of setAuthModeCode. A stored "3" or null yields 0, "0" yields 3, and other numeric
     * text is parsed as is. Text that fails to parse also yields 0, so "2" gives 2 and "abc" gives
     * 0.
     */
    public int getAuthModeCode()
    {
        int result = 0;

        if (null != this.authMode && !"3".equals(this.authMode))
        {
            if ("0".equals(this.authMode))
            {
                result = 3;
            }
            else
            {
                try
                {
                    result = Integer.valueOf(this.authMode);
                }
                catch (Exception e)
                {
                }
            }
        }

        return result;
    }

    /**
     * Example: code 0 stores "3", code 3 stores "0", and code 1 stores "1".
     */
    public void setAuthModeCode(int code)
    {
        if (code == 0)
        {
            this.authMode = "3";
        }
        else if (code == 3)
        {
            this.authMode = "0";
        }
        else
        {
            this.authMode = String.valueOf(code);
        }
    }

    private String emptyIfDash(String str)
    {
        // Needs a non-null argument, so a null passed to any of the setters throws
        // NullPointerException.
        return (str.equals("-")) ? "" : str;
    }

    public void copyFrom(ApnSettings item)
    {
        this.apnName = item.apnName;
        this.username = item.username;
        this.password = item.password;
        this.apn = item.apn;
        this.number = item.number;
        this.authMode = item.authMode;
    }

    @Override
    public String toString()
    {
        return "BLMAPNItem{" +
                "apnName='" + apnName + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", apn='" + apn + '\'' +
                ", number='" + number + '\'' +
                ", authMode='" + authMode + '\'' +
                '}';
    }
}
