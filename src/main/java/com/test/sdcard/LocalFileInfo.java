/*
 * Holds one file-list entry (name, path, byte size, directory flag, file type code and status
 * code) and lets it pass between Android components in a Parcel.
 */
package com.test.sdcard;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalFileInfo implements Parcelable {

    public String name;
    public String path;
    public long size;
    public boolean isDirectory = false;
    public int fileType = 0;
    public int status = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The write order here must match the read order in fromParcel field for field; adding or
        // moving a field on one side only shifts every value read after it.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        // The flag travels as int 1 or 0, and fromParcel treats only 1 as true.
        int dir =  isDirectory ? 1 : 0;
        dest.writeInt(dir);
        dest.writeInt(fileType);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<LocalFileInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public LocalFileInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public LocalFileInfo[] newFileArray(int size) {
            return new LocalFileInfo[size];
        }

        public LocalFileInfo fromParcel(Parcel source) {
            LocalFileInfo info = new LocalFileInfo();
            info.setName(source.readString());
            info.setPath(source.readString());
            info.setSize(source.readLong());
            boolean dir = source.readInt() == 1;
            info.setDirectory(dir);
            info.setFileType(source.readInt());
            info.setStatus(source.readInt());

            return info;
        }

        @Override
        public Object[] newArray(int size) {
            // The raw Creator's newArray returns Object[], but newFileArray builds a real
            // LocalFileInfo[], so callers expecting the typed array can cast it.
            return newFileArray(size);
        }
    };
}
