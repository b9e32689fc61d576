/*
 * Mutable box for one boolean flag, shareable by reference between callers.
 */
package com.sydalia.ui;

public class FlagHolder {
    public boolean enabled;
}
