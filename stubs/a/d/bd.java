/*
 * Stand-in for jcifs.smb.SmbFile under the short name a.d.bd: it is a jcifs SmbFile, with the
 * short member names the project calls (s/t/r/v/u/w = canRead/canWrite/exists/isFile/isDirectory/
 * isHidden, E/F = mkdir/mkdirs, C = delete, G = createNewFile, l/j = getPath/getName,
 * x = lastModified, D = length, a(bd) = renameTo).
 */
package a.d;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class bd extends SmbFile {

	public bd(String url, s auth) throws MalformedURLException {
		super(url, auth.auth);
	}

	/** An entry found by a listing, with the authentication of its folder. */
	public bd(SmbFile file) throws MalformedURLException {
		super(file.getPath(), (NtlmPasswordAuthentication) file.getPrincipal());
	}

	public boolean s() throws SmbException {
		return canRead();
	}

	public boolean t() throws SmbException {
		return canWrite();
	}

	public boolean r() throws SmbException {
		return exists();
	}

	public boolean v() throws SmbException {
		return isFile();
	}

	public boolean u() throws SmbException {
		return isDirectory();
	}

	public boolean w() throws SmbException {
		return isHidden();
	}

	public void E() throws SmbException {
		mkdir();
	}

	public void F() throws SmbException {
		mkdirs();
	}

	public void C() throws SmbException {
		delete();
	}

	public void G() throws SmbException {
		createNewFile();
	}

	public String l() {
		return getPath();
	}

	public String j() {
		return getName();
	}

	public long x() throws SmbException {
		return lastModified();
	}

	public long D() throws SmbException {
		return length();
	}

	public void a(bd dest) throws SmbException {
		renameTo(dest);
	}
}
