/*
 * Stand-in for okhttputils' PostFormBuilder: a POST with the parameters as a url-encoded form.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

	@Override
	public RequestCall build() {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
		}
		Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
		return new RequestCall(request);
	}
}
