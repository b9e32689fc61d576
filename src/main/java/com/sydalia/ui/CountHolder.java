/*
 * Mutable box for one int count, shareable by reference between callers.
 */
package com.sydalia.ui;

public class CountHolder {
    public int count;
}
