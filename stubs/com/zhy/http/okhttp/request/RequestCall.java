/*
 * Stand-in for okhttputils' RequestCall: runs one built request through okhttp3, either blocking
 * (execute()) or in the background with a callback on the main thread; cancel() aborts it.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;
	private Call call;
	private boolean canceled;

	public RequestCall(Request request) {
		this.request = request;
	}

	private synchronized Call newCall() {
		call = OkHttpUtils.getOkHttpClient().newCall(request);
		if (canceled) {
			call.cancel();
		}
		return call;
	}

	/** Runs the request on the calling thread; the caller closes the response body. */
	public Response execute() throws IOException {
		return newCall().execute();
	}

	/** Runs the request in the background; a reply other than 2xx is passed to onError. */
	public void execute(final StringCallback callback) {
		final Call c = newCall();
		c.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException ex) {
				deliverError(callback, c, ex);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						deliverError(callback, c,
								new IOException("request failed, response code " + response.code()));
						return;
					}
					final String text = response.body().string();
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResponse(text, 0);
							}
						}
					});
				} catch (final IOException ex) {
					deliverError(callback, c, ex);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void deliverError(final StringCallback callback, final Call call, final Exception ex) {
		OkHttpUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(call, ex, 0);
				}
			}
		});
	}

	public synchronized void cancel() {
		canceled = true;
		if (call != null) {
			call.cancel();
		}
	}
}
