package com.test.sdcard;

/**
 * Progress of a request body being written: bytes written so far, the total (-1 if unknown) and
 * whether the body is complete.
 */
public interface ProgressListener {
	void onProgress(long hasWritten, long contentLength, boolean done);
}
