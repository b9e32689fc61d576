package com.velrerio.media;

/**
 * Clamping and easing helpers.
 */
public final class r {

    private r() {
    }

    /**
     * Clamps value into lo..hi, both inclusive.
     */
    public static int a(int value, int lo, int hi) {
        if (value < lo) {
            return lo;
        }
        if (value > hi) {
            return hi;
        }
        return value;
    }

    /**
     * Moves current toward target by the fraction rate (capped at 1) of the remaining distance.
     * Once the remaining distance is tiny the target itself is returned, so the value settles and
     * compares equal to target.
     */
    public static float a(float current, float target, float rate) {
        float diff = target - current;
        if (rate >= 1f || Math.abs(diff) < 0.001f) {
            return target;
        }
        if (rate <= 0f) {
            return current;
        }
        return current + diff * rate;
    }
}
