/*
 * Holds the MAC filter switch, the mode and the list of filter entries.
 */
package com.aldenex.model;

import java.util.List;

/**
 * MAC过滤器配置
 */
public class MacFilterConfig extends BaseModel
{
    public int enabled;
    public int mode;
    public List<MacFilterEntry> entries;
}
