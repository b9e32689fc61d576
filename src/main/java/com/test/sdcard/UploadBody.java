package com.test.sdcard;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A multipart upload body (form fields and files), built by its Builder; it writes itself through
 * okhttp3's MultipartBody.
 */
public class UploadBody extends RequestBody {
	/** multipart/form-data. */
	public static final MediaType mediaType = MediaType.parse("multipart/form-data");

	private final MultipartBody body;

	private UploadBody(MultipartBody body) {
		this.body = body;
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
		body.writeTo(sink);
	}

	public static class Builder {
		private final MultipartBody.Builder builder = new MultipartBody.Builder();

		public Builder setType(MediaType type) {
			builder.setType(type);
			return this;
		}

		/** A plain form field. */
		public Builder addParam(String name, String value) {
			builder.addFormDataPart(name, value);
			return this;
		}

		/** A file part with its file name. */
		public Builder addFile(String name, String fileName, RequestBody file) {
			builder.addFormDataPart(name, fileName, file);
			return this;
		}

		public UploadBody build() {
			return new UploadBody(builder.build());
		}
	}
}
