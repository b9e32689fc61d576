/*
 * Serializable filter entry that pairs one MAC address with a list of strings. RequestParams joins
 * that list with semicolons.
 */
package com.aldenex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * mac地址过滤器实体
 */
public class MacFilterEntry extends BaseModel implements Serializable
{
    public String macAddress = null;
    public ArrayList<String> list = null;
    private static final long serialVersionUID = 1234567890123456789L;
}
