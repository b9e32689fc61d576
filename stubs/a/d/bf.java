/*
 * Stand-in for jcifs.smb.SmbFileInputStream under the short name a.d.bf: it is the jcifs stream.
 */
package a.d;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;

public class bf extends SmbFileInputStream {

	public bf(bd file) throws SmbException, MalformedURLException, UnknownHostException {
		super(file);
	}
}
