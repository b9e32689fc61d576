/*
 * Empty subclass of android.graphics.Color that adds no members.
 */
package com.pages.other.utils;

import android.graphics.Color;

public class ColorHelper extends Color {
}
