/*
 * Describes one file through text fields. A size of "-1" or a type of "dir" marks a directory.
 */
package com.test.sd.files;

/**
 * 文件对象 
 */

public class FileItem
{
    public String path; //文件路径 
    public String name; //文件名字
    public String size; //大小
    public String time; //时间戳
    public String type; //类型

    public boolean isDirectory()
    {
        return "-1".equals(size) || "dir".equals(type);
    }

    public String getFullPath()
    {
        // Plain concatenation, so path must end with its separator; "/sd/" and "a.txt" give
        // "/sd/a.txt".
        return path + name;
    }

    @Override
	public String toString()
    {
        return "showCurrentFile{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
