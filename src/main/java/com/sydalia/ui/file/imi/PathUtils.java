/*
 * Returns a slash-separated path's parent, ignoring one trailing slash: "/a/b/" and "/a/b" both
 * give "/a".
 */
package com.sydalia.ui.file.imi;

public class PathUtils {
    public static String getParentPath(String path) {
        int lastIndex = path.lastIndexOf('/', path.length() - 2);
        String parentDir = path.substring(0, lastIndex);
        return parentDir;
    }

}
