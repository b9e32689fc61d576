/*
 * Plain holder for one APN's name and login fields.
 */
package com.aldenex.model;

/**
 * APN实体类
 */
public class ApnEntry extends BaseModel
{
    public String name;
    public String username;
    public String password;
}
