package com.velrerio.cache;

/**
 * Listing of the cached photos: parallel arrays of file names (relative to CacheService.BASE_DIR),
 * ids and clockwise rotations in degrees. fileNames is null when the cache has no photo.
 */
public class CacheIndex {
    public String[] fileNames;
    public long[] ids;
    public int[] rotations;
}
