/*
 * Describes one shown file: its path or file record, the source it came from, a status value and
 * the texture task that draws it.
 */
package com.sydalia.ui.openGl;

import com.sydalia.ui.file.UnifiedFile;

import java.io.File;

public class FileItem {

    // ================================================================================================================
    // State
    // ================================================================================================================

    public UnifiedFile fileInfo;

    public String path = "";
    /**
     * This is -1 until a source is assigned; the values 100 and 101 switch getDisplayName to the
     * file record.
     */
    public int sourceType = -1;

    public int status = 0;

    public BaseTexture task = null;

    // ================================================================================================================
    // Constructors
    // ================================================================================================================

    public FileItem() {
    }

    public FileItem(String path) {
        this.path = path;
    }
    
    public String getDisplayName(){
       String displayName = null;
       // sources 100 and 101 take the name from the file record instead of the path
       if(sourceType == 100 || sourceType == 101){
           // An item from source 100 or 101 with no file record returns null.
           if(fileInfo != null){
               displayName = fileInfo.getName2();
           }
       }else{
           // Other sources use the last path segment, so "/sdcard/DCIM/a.jpg" gives "a.jpg", and
           // the default empty path gives an empty name.
           File f = new File(path);
           displayName = f.getName();
       }
       return displayName;
    }
}
