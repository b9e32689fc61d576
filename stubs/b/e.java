/*
 * Stand-in for okhttp3.Call under the short name b.e: wraps a real okhttp3.Call
 * (b = execute, c = cancel).
 */
package b;

import java.io.IOException;

import okhttp3.Call;

public final class e {
	final Call call;

	public e(Call call) {
		this.call = call;
	}

	/** Call.execute(). */
	public ab b() throws IOException {
		return new ab(call.execute());
	}

	/** Call.cancel(). */
	public void c() {
		call.cancel();
	}
}
