package com.aldenex.model;

/**
 *  流量统计: the titles and the formatted values of the current and the total data usage
 *  (up+down, download, upload).
 */
public class DataTraffic extends BaseModel
{
    public String currentTitle;
    public String totalTitle;
    public String currentUpDown;
    public String currentDownload;
    public String currentUpload;
    public String totalUpDown;
    public String totalDownload;
    public String totalUpload;
}
