/*
 * Stand-in for jcifs.smb.SmbFileOutputStream under the short name a.d.bg: it is the jcifs stream.
 */
package a.d;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileOutputStream;

public class bg extends SmbFileOutputStream {

	public bg(bd file) throws SmbException, MalformedURLException, UnknownHostException {
		super(file);
	}
}
