/*
 * Keeps a flat list of file groups paired with Integer positions, with a -1 marker between one
 * entry and the next. Callers read slots by raw index, where an index past the end gives null.
 */
package com.sydalia.ui.openGl;

import java.util.ArrayList;

public class EntryList {

    // ================================================================================================================
    // State
    // ================================================================================================================

    public ArrayList<Object> entries = new ArrayList<Object>();

    // ================================================================================================================
    // Methods
    // ================================================================================================================

    public void addEntry(FileGroup group, int groupPos) {
        int numEntries = entries.size() / 2;

        if (numEntries != 0) {
            // Two added entries give [g1, p1, -1, g2, p2]; the marker is added only once the list
            // is non-empty.
            entries.add(Integer.valueOf(-1)); // End of previous entry.
        }
        entries.add(group); // new entry.
        entries.add(Integer.valueOf(groupPos));
    }

    public Object getEntry(int index) {
        return (index < entries.size()) ? entries.get(index) : null;
    }
}
