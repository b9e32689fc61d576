/*
 * Stand-in for jcifs.smb.NtlmPasswordAuthentication under the short name a.d.s: holds a real
 * jcifs NtlmPasswordAuthentication (that class is final), built from domain, user and password.
 */
package a.d;

import jcifs.smb.NtlmPasswordAuthentication;

public class s {
	final NtlmPasswordAuthentication auth;

	public s(String domain, String username, String password) {
		auth = new NtlmPasswordAuthentication(domain, username, password);
	}
}
