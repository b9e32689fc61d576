/*
 * Joins app.base.Tagged and java.io.FilenameFilter into one type without adding members.
 */
package com.sydalia.ui.file;

import app.base.Tagged;

import java.io.FilenameFilter;

public interface FileNameFilter extends Tagged, FilenameFilter {
}
