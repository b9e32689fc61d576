/*
 * Accepts every file and folder except those the platform reports as hidden.
 */
package com.test.sdcard;

import java.io.File;
import java.io.FileFilter;

public class LocalFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
