package app.base;

/**
 * Marker for the app's tagged types (the file name filters); it has no members of its own.
 */
public interface Tagged {
}
