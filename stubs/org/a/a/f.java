/*
 * Stand-in for the embedded HTTP server library that the app uses under short names (org.a.a,
 * not served): f is its request listener. Own small replacement with the called members only.
 */
package org.a.a;

/** Request listener: a(request) is called for every request; it answers through request.a(response). */
public interface f {
	void a(e request);
}
