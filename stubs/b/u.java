/*
 * Stand-in for okhttp3.MediaType under the short name b.u: wraps a real okhttp3.MediaType.
 */
package b;

import okhttp3.MediaType;

public final class u {
	final MediaType type;

	private u(MediaType type) {
		this.type = type;
	}

	/** MediaType.parse: null when the text is not a media type. */
	public static u a(String text) {
		MediaType type = MediaType.parse(text);
		return type == null ? null : new u(type);
	}

	/** The okhttp3 media type. */
	public MediaType real() {
		return type;
	}
}
