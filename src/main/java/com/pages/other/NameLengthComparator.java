/*
 * Comparator that orders FileInfo entries by the number of characters in their names.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.Comparator;

class NameLengthComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        FileInfo f0 = (FileInfo) lhs;
        FileInfo f1 = (FileInfo) rhs;

        return compareByLength(f0, f1);
    }

    public int compareByLength(FileInfo file1, FileInfo file2) {
        int result = 0;

        // Both lengths are non-negative, so the subtraction cannot overflow; a shorter first name
        // gives a negative result, and a null name compares as equal.
        if ((file1.name != null) && (file2.name != null))
            result = file1.name.length() - file2.name.length();

        return result;
    }
}
