/*
 * Passes each write of the wrapped body through a counting sink, which reports the running byte
 * count to the listener after every chunk.
 */
package com.test.sdcard;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports to the listener, on the writing thread, how many bytes have
 * been written.
 */
public class ProgressRequestBody extends RequestBody {
	private final RequestBody body;
	private final ProgressListener listener;

	public ProgressRequestBody(RequestBody body, ProgressListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// May be -1 when the length is unknown. In that case done never turns true, because
		// written only grows from 0.
		final long total = contentLength();
		Sink counting = new ForwardingSink(sink) {
			long written = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				written += byteCount;
				if (listener != null) {
					listener.onProgress(written, total, written == total);
				}
			}
		};
		BufferedSink buffered = Okio.buffer(counting);
		body.writeTo(buffered);
		// Without the flush, bytes still held in the buffer would never reach the counting sink,
		// and the final progress call would be missing.
		buffered.flush();
	}
}
