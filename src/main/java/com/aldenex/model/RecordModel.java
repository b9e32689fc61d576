package com.aldenex.model;

/**
 * 升级 (FOTA) 状态
 */
public class RecordModel extends BaseModel
{
    public int state;               // 0 空闲, 1 检查, 2 下载, 3 安装, 4 重启
    public int subState;            // check_result: 1 没有新版本, 2 有新版本
    public String info;             // 下载进度 "已下载,总大小" 或安装百分比
    public int resultCode;          // dl_result / install_result
    public String newVersion;
    public String newSize;
    public String newDate;
    public String newInfo;
    public String currentVersion;
    public boolean downloadPaused;
}
