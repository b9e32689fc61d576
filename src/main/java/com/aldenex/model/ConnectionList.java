/*
 * Holds connection names and APN entries, plus a count and an index.
 */
package com.aldenex.model;

import java.util.List;

/**
 *连接列表
 */
public class ConnectionList extends BaseModel
{
    public int count;
    public int index;
    public List<String> names;
    public List<ApnEntry> entries;
}
