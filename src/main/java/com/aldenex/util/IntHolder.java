/*
 * Wraps one public mutable int so callers can share and update it.
 */
package com.aldenex.util;

public class IntHolder {

    public int value;

}
