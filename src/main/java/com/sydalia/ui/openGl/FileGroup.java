/*
 * Holds an ordered list of file items for one folder, plus the label text shown for it. The label
 * setters build the display string from a name and the current item count, so they must be called
 * again after items change to keep the count current. insertUnique keeps one item per file name
 * and path, and refreshItems releases each item's texture task.
 */
package com.sydalia.ui.openGl;

import com.sydalia.ui.file.FileInfo;

import java.io.File;
import java.util.ArrayList;

public class FileGroup {
    public String label;
    public String shortLabel;

    private String rootPath;
    private String folderName;
    /**
     * One of the TYPE_ constants; it stays 0 (TYPE_NONE) unless a caller sets it.
     */
    public int type;
    
    public static int TYPE_NONE = 0;
    public static int TYPE_NORMAL = 1;
    public static int TYPE_LOCAL = 2;
    public static int TYPE_REMOTE = 3;
    public ArrayList<FileItem> getItems() {
        // Returns the group's own list, so changes made through it change the group directly.
        return items;
    }
    
    public void refreshItems() {
        for(int i=0;i<items.size();i++) {
            FileItem item = items.get(i);
            if(item.task == null)
                continue;
            // Only items holding a texture task are released; the task reference itself stays on
            // the item.
            item.task.release();
        }
        
    }
    
    public void updateLabel() {
        // A folder named "Camera" with 3 items gives "Camera  (3)".
        label = folderName + "  (" + items.size() + ")";
        shortLabel =  label;
    }
    public String getFolderName() {
        return folderName;
    }
    
    public String getRootPath() {
        return rootPath;
    }
    // ================================================================================================================
    // Constructors
    // ================================================================================================================
    public FileGroup(String rootPath) {
        this.rootPath = rootPath;
    }
    
    public boolean isRemote () {
        return (type == TYPE_LOCAL || type == TYPE_REMOTE);
    }
    
    public void resetLabel() {
        // All three strings become the bare root path, with no item count.
        label =  folderName = shortLabel = rootPath;
        
    }
    public void setFolderName(String name) {
    	label = name + "  (" + items.size() + ")";
    	shortLabel = label;
        folderName = name;
    }
    public void updateLabelTruncated(boolean intuitive) {
        String displayName = new File(rootPath).getName();
        if(displayName == null) {
            displayName = "";
        }
      
         // The full label always uses the whole name, even when the short label is shortened.
         label = new StringBuilder(displayName).append("  (").append(items.size())
                    .append(')').toString();
        if(intuitive){
            final int length = displayName.length();
            // A 20-character name such as "abcdefghijklmnopqrst" with 3 items shows as
            // "abcdefghijkl...qrst  (3)": the first 12 characters, an ellipsis and the last 4.
            // Names of 16 or fewer characters are kept whole.
            shortLabel = (length > 16) ? displayName.substring(0, 12) + "..." + displayName.substring(length - 4, length) + "  ("+items.size()+")": 
                    displayName+ "  ("+items.size()+")";
            folderName = displayName;
        }else {
            shortLabel = label;
        }
    }

    // ================================================================================================================
    // Methods
    // ================================================================================================================

    public void addItem(FileItem item) {
        items.add(item);
    }
    
    public void insertItem(FileItem item, int position) {
        items.add(0, item);
    }
    
    public void insertUnique(FileItem item, int position) {
        // Both the new item and every existing item must carry a FileInfo target with a non-null
        // name and path, or the cast or equals call throws.
        FileInfo info = (FileInfo)item.fileInfo.target;
        // Scanning from the end means a removal never shifts an index that has not yet been
        // visited.
        for (int i = items.size() - 1; i > -1; i--) {
            final FileItem cItem = items.get(i);
            FileInfo cInfo = (FileInfo) cItem.fileInfo.target;
            if (cInfo.name.equals(info.name) && cInfo.path.equals(info.path)) {
                items.remove(i);
            }
        }
        // The position counts after duplicates are removed, so it must not exceed the reduced size
        // or add throws IndexOutOfBoundsException.
        items.add(position, item);
    }

    public int getItemCount() {
        return items.size();
    }

    public FileItem getItem(int index) {
        return items.get(index);
    }
    
    private ArrayList<FileItem> items = new ArrayList<FileItem>();
    
}
