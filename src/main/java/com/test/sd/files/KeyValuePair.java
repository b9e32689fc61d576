/*
 * A plain pair of a string key and a string value.
 */
package com.test.sd.files;

/**
 * 键值对
 */
public class KeyValuePair
{
    public String key;
    public String value;
}
