/*
 * Holds a mutable float triple that set and subtract change in place. equals and hashCode use the
 * exact component values, so a vector must not be changed while it is a key in a hash-based
 * collection.
 */
package com.velrerio.media;

/**
 * Mutable three-component float vector.
 */
public final class Vector3 {
    public float x;
    public float y;
    public float z;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the components, so later changes to other do not affect this vector.
     */
    public void set(Vector3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /**
     * Subtracts other from this vector, in place.
     */
    public void subtract(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vector3)) {
            return false;
        }
        Vector3 v = (Vector3) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(x);
        h = 31 * h + Float.floatToIntBits(y);
        return 31 * h + Float.floatToIntBits(z);
    }
}
