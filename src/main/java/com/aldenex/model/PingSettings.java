/*
 * Holds ping parameters as integers: count, size, timeout, interval and mode.
 */
package com.aldenex.model;

/**
 *  Ping设置
 */
public class PingSettings extends BaseModel
{
    public int count;
    public int size;
    public int timeout;
    public int interval;
    public int mode;
}
