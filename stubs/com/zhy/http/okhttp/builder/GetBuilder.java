/*
 * Stand-in for okhttputils' GetBuilder: a GET whose parameters go into the query string.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

	@Override
	public RequestCall build() {
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			urlBuilder.addQueryParameter(p.getKey(), p.getValue());
		}
		Request request = new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
		return new RequestCall(request);
	}
}
