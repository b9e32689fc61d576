/*
 * Stand-in for okhttp3.Response under the short name b.ab: wraps a real okhttp3.Response
 * (h = body).
 */
package b;

import okhttp3.Response;

public final class ab {
	final Response response;
	private ac body;

	public ab(Response response) {
		this.response = response;
	}

	/** Response.body(). */
	public ac h() {
		if (body == null && response.body() != null) {
			body = new ac(response.body());
		}
		return body;
	}
}
