/*
 * Stand-in for okhttp3.OkHttpClient under the short name b.w: a real OkHttpClient whose
 * a(request) is newCall.
 */
package b;

import okhttp3.OkHttpClient;

public class w extends OkHttpClient {

	/** OkHttpClient.newCall(Request). */
	public e a(z request) {
		return new e(newCall(request.real()));
	}
}
