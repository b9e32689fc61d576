/*
 * Stand-in for okhttp3.ResponseBody under the short name b.ac (the type of b.ab.h()): a real
 * ResponseBody that reads from the wrapped one (b = contentLength, c = byteStream, d = source).
 */
package b;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class ac extends ResponseBody {
	private final ResponseBody body;

	ac(ResponseBody body) {
		this.body = body;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() {
		return body.contentLength();
	}

	@Override
	public BufferedSource source() {
		return body.source();
	}

	@Override
	public void close() {
		body.close();
	}

	/** contentLength(): -1 when unknown. */
	public long b() {
		return contentLength();
	}

	/** byteStream(). */
	public InputStream c() {
		return body.byteStream();
	}

	/** source(). */
	public BufferedSource d() {
		return source();
	}
}
