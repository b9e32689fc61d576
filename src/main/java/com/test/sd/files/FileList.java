/*
 * One page of a directory listing: the path, page number, page size, total and file items.
 */
package com.test.sd.files;

import java.util.ArrayList;

/**
 *文件列表
 */
public class FileList
{
    public String path;
    public int page;
    public int pageSize;
    public int total;
    public ArrayList<FileItem> files;
}
