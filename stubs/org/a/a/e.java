/*
 * Stand-in for the embedded HTTP server library that the app uses under short names (org.a.a,
 * not served): e is one HTTP request on its connection. Own small replacement with the called
 * members only.
 */
package org.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** One HTTP request: its URI, and the way to answer it on the connection it came in on. */
public class e {
	private final Socket socket;
	private final String method;
	private final String uri;
	private boolean answered = false;

	e(Socket socket, String method, String uri) {
		this.socket = socket;
		this.method = method;
		this.uri = uri;
	}

	/** The request URI as sent (path and query, still URL-encoded). */
	public String B() {
		return uri;
	}

	/** Answers 400 Bad Request with an empty body. */
	public void I() {
		g response = new g();
		response.c(400);
		response.a(0);
		a(response);
	}

	/**
	 * Sends the response: status line, Content-Type, Content-Length and the body copied from the
	 * response stream (up to the content length when one is set). Returns false if the client went
	 * away.
	 */
	public boolean a(g response) {
		if (answered) {
			return false;
		}
		answered = true;
		try {
			OutputStream out = socket.getOutputStream();
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(response.statusCode).append(' ')
					.append(reason(response.statusCode)).append("\r\n");
			head.append("Content-Type: ").append(response.contentType).append("\r\n");
			if (response.contentLength >= 0) {
				head.append("Content-Length: ").append(response.contentLength).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("ISO-8859-1"));
			InputStream in = response.content;
			if (in != null && !"HEAD".equals(method)) {
				byte[] buf = new byte[8192];
				long left = response.contentLength >= 0 ? response.contentLength : Long.MAX_VALUE;
				int n;
				while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
					out.write(buf, 0, n);
					left -= n;
				}
			}
			out.flush();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	boolean answered() {
		return answered;
	}

	private static String reason(int code) {
		switch (code) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		default: return code < 400 ? "OK" : "Error";
		}
	}
}
