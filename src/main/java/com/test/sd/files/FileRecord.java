/*
 * Links a local path to a remote path, together with a hash string.
 */
package com.test.sd.files;

/**
 * 文件记录
 */
public class FileRecord {
    public String localPath;
    public String remotePath;
    public String hash;
}
