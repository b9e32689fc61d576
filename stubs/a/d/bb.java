/*
 * Stand-in for jcifs.smb.SmbException under the short name a.d.bb: it is a jcifs SmbException.
 */
package a.d;

import jcifs.smb.SmbException;

public class bb extends SmbException {

	/** An exception for an NT status code (winerr false) or a Windows error code (winerr true). */
	public bb(int code, boolean winerr) {
		super(code, winerr);
	}
}
