/*
 * Comparator that orders FileInfo entries by name, ignoring case.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.Comparator;

class NameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        // Raw Comparator: anything that is not a FileInfo fails with ClassCastException.
        FileInfo f0 = (FileInfo) lhs;
        FileInfo f1 = (FileInfo) rhs;

        return compareByNameIgnoreCase(f0, f1);
    }

    public int compareByNameIgnoreCase(FileInfo file1, FileInfo file2) {
        int result = 0;

        // If either name is null the pair counts as equal.
        if ((file1.name != null) && (file2.name != null))
            result = file1.name.toLowerCase().compareTo(file2.name.toLowerCase());

        return result;
    }
}
