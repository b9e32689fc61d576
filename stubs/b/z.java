/*
 * Stand-in for okhttp3.Request under the short name b.z (builder b.z.a_2): wraps a real
 * okhttp3.Request.
 */
package b;

import okhttp3.Request;

public final class z {
	final Request request;

	z(Request request) {
		this.request = request;
	}

	Request real() {
		return request;
	}

	/** Request.Builder. */
	public static class a_2 {
		private final Request.Builder builder = new Request.Builder();

		/** Builder.url(String). */
		public a_2 a(String url) {
			builder.url(url);
			return this;
		}

		/** Builder.post(RequestBody). */
		public a_2 a(aa body) {
			builder.post(body);
			return this;
		}

		/** Builder.build(). */
		public z d() {
			return new z(builder.build());
		}
	}
}
