/*
 * Stand-in for the embedded HTTP server library that the app uses under short names (org.a.a,
 * not served): g is its HTTP response. Own small replacement with the called members only.
 */
package org.a.a;

import java.io.InputStream;

/** HTTP response: status code, content type, content length and the stream of the body. */
public class g {
	int statusCode = 200;
	String contentType = "*/*";
	long contentLength = -1;
	InputStream content;

	/** Sets the content type. */
	public void g(String type) {
		this.contentType = type;
	}

	/** Sets the status code. */
	public void c(int code) {
		this.statusCode = code;
	}

	/** Sets the content length in bytes. */
	public void a(long length) {
		this.contentLength = length;
	}

	/** Sets the stream the body is read from (the caller closes it). */
	public void b(InputStream in) {
		this.content = in;
	}
}
