/*
 * Orders file entries so every directory comes before every file, and entries of the same kind
 * sort by name.
 */
package com.test.sdcard;

import java.util.Comparator;

public class FileSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((LocalFileInfo)o1, (LocalFileInfo)o2);
    }

    public int compareFiles(LocalFileInfo f1, LocalFileInfo f2) {
        // 如果前面是文件夹，后面是文件的排序
        if (f1.isDirectory() && !f2.isDirectory()) {
            // Only the sign matters to a sort; 1000 and -1000 just mean after and before.
            return -1000;
        } else  if (!f1.isDirectory() && f2.isDirectory()) {
            // 如果前面是文件，后面是文件夹的排序
            return 1000;
        }  else {
            // String.compareTo is case-sensitive by UTF-16 code unit, so "Zoo" sorts before
            // "apple"; a null name throws.
            return f1.name.compareTo(f2.name);
        }
    }
}
