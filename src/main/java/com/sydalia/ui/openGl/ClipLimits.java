/*
 * Holds a static pair of float bounds, 5 and −5.
 */
package com.sydalia.ui.openGl;

public class ClipLimits {
    static float rangeMax = 5.0f, rangeMin = -5;
}
