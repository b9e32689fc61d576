/*
 * Reorders an array of FileInfo entries in place so that entries whose length is -1 come before
 * all others. Each group is copied into its own array and sorted twice. The final order is by name
 * length, and ties keep case-insensitive name order.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSorter {

    // Sorts in place: folders (length -1) first, then other files, each group by name.
    public static final void sortFiles(FileInfo[] files) {
        List<FileInfo> folders = new ArrayList<FileInfo>();
        List<FileInfo> documents = new ArrayList<FileInfo>();

        for (int i = 0; i < files.length; ++i) {
        	if (files[i].length == -1L)
        		folders.add(files[i]);
        	else
        		documents.add(files[i]);
        }

        FileInfo[] arrayFolders = FileSorter.toFileArray(folders);
        FileInfo[] arrayDocuments = FileSorter.toFileArray(documents);
        // Arrays.sort on objects is stable, so the later length sort keeps this name order among
        // equal lengths: "b", "aa", "a" becomes a, aa, b and then a, b, aa.
        Arrays.sort(arrayFolders, new NameComparator());
        Arrays.sort(arrayFolders, new NameLengthComparator());
        Arrays.sort(arrayDocuments, new NameComparator());
        Arrays.sort(arrayDocuments, new NameLengthComparator());

        // The two groups together hold exactly files.length entries, so these two loops overwrite
        // every slot: folders fill 0..f-1 and documents fill f onward.
        for (int i = 0; i < arrayFolders.length; ++i)
        	files[i] = arrayFolders[i];
        
        for (int i = 0; i < arrayDocuments.length; ++i)
        	files[arrayFolders.length + i] = arrayDocuments[i]; 
    }

    /**
     * Copies the list into a new array of the same size; an empty list gives a zero-length array.
     */
    public static FileInfo[] toFileArray(List<FileInfo> list) {
    	FileInfo[] fileInfos = new FileInfo[list.size()];

        for (int i=0; i<list.size(); ++i)
        	fileInfos[i] = list.get(i);
        
        return fileInfos;
    }
}
