/*
 * Stand-in for okhttp3.RequestBody under the short name b.aa: it is a real okhttp3.RequestBody,
 * so it can be handed to okhttp3 as it is.
 */
package b;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class aa extends RequestBody {

	/** RequestBody.create(MediaType, File): the body streams the file's bytes. */
	public static aa create(final u contentType, final File file) {
		final RequestBody body = RequestBody.create(contentType == null ? null : contentType.real(), file);
		return new aa() {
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
				body.writeTo(sink);
			}
		};
	}
}
