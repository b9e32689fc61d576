/*
 * Mutable box for one int offset, shareable by reference between callers.
 */
package com.sydalia.ui;

public class OffsetHolder {
    public int offset;
}
