/*
 * Wraps one of several file back ends behind one set of java.io.File-like calls: a local File, an
 * SMB share reached through jcifs, a folder on the device's HTTP server described by a FileInfo,
 * and three virtual folders ("~", "~/Local", "~/MIFI") that exist only as path strings. The path
 * constructor picks the back end by matching prefixes, and each method then switches on the chosen
 * FileType and casts target to the class that kind expects. Listing an HTTP folder posts the
 * folder path to sd_show_curr.xml on a worker thread and parses the XML reply with
 * UiUtils.parseFileList. listFiles3 and listFiles4 wait for that thread, while loadAsync returns
 * at once and reports through a callback. Most failures are caught, printed and turned into false,
 * 0 or null rather than thrown.
 */
package com.sydalia.ui.file;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import android.net.Uri;
import android.util.Log;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.net.NetFileLister;
import com.test.sdcard.LocalFileFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 对java.io.File的封装, 在不同的文件类型采用不同的实现
 *
 */
public class UnifiedFile {
	
	/**
	 * When built from a path, target is a File for LOCAL_FILE, an SmbFile for NET_FILE, a FileInfo
	 * for HTTP_FILE and VIRTUAL_CLOUDS, and null for VIRTUAL_ROOT, VIRTUAL_LOCAL and DEFAULT.
	 */
	public Object target;
	
	/**
	 * DEFAULT remains when the path constructor matches no branch, e.g. "~/Other", or when
	 * creating the SmbFile throws; most methods then fall through to false, 0 or null.
	 */
	FileType type = FileType.DEFAULT;
	
	/** Host of the SMB share: system property "smb.host", else the router host. */
	public static String getSmbHost(){
		// The property is read on every call, so the SMB prefix test in the path constructor uses
		// whatever value is set at that moment.
		return System.getProperty("smb.host", NetworkConfig.getRouterHost());
	}
	
	/**
	 * Of the virtual kinds only VIRTUAL_CLOUDS carries a target, a FileInfo for the server's "sd"
	 * folder; getTypeCode folds all three virtual kinds into one code.
	 */
	public static enum FileType{
		LOCAL_FILE,   // 本地文件
		NET_FILE,     // 共享文件
		HTTP_FILE,    // 网路文件
		VIRTUAL_ROOT, // 虚拟目录
		VIRTUAL_LOCAL, // 虚拟目录: 本地
		VIRTUAL_CLOUDS, // 虚拟目录: 云端
		DEFAULT,
	}
	
	/**
	 * The caller must pass a target of the class this type expects, because every method casts it
	 * without checking; the listing code uses this to wrap parsed FileInfo entries as HTTP_FILE.
	 */
	public UnifiedFile(FileType fileType, Object target){
		this.type = fileType;
		this.target = target;
	}
	
	public UnifiedFile(File file){
		this.target = file;
		type = FileType.LOCAL_FILE;
	}
	
	public UnifiedFile(SmbFile netFile){
		this.target = netFile;
		type = FileType.NET_FILE;
	}
	
	/**
	 * Checks run in a fixed order: exact virtual names, then "~/" prefixes, then the local root,
	 * the server URL, the SMB host, and finally any other string, which is read as a path under
	 * the server's "sd" folder. Reordering would change the kind chosen for paths that match more
	 * than one test.
	 */
	public UnifiedFile(String filePath){
		if(filePath.equals("~")){
			type = FileType.VIRTUAL_ROOT;
		}else if(filePath.equals("~"+File.separator+"Local")){
			type = FileType.VIRTUAL_LOCAL;
		}else if(filePath.equals("~"+File.separator+"MIFI")){
			// Length -1 is the folder marker that isFile2 and isDirectory2 use for FileInfo
			// targets; the listing code joins path and name, so this entry starts listing from
			// "sd".
			FileInfo fi = new FileInfo();
			fi.path="sd";
			fi.length=-1;
			target = fi;
			type = FileType.VIRTUAL_CLOUDS;
		}else if(filePath.startsWith("~"+File.separator)){
			String filePath1 = filePath.substring(("~"+File.separator).length());
			// A "~/" path that starts with neither "Local" nor "MIFI" sets no target and keeps
			// type DEFAULT.
			if(filePath1.startsWith("Local")){
				// Strips "Local" plus the separator, so "~/Local/a.txt" gives "a.txt", which
				// resolves to the "a.txt" entry under UiUtils.rootPath.
				String filePath2 = filePath1.substring(("Local"+File.separator).length());
				target = new File(UiUtils.rootPath+File.separator+filePath2);
				type = FileType.LOCAL_FILE;
			}else if(filePath1.startsWith("MIFI")){
				// Only "MIFI" is removed, so "~/MIFI/a" keeps the separator and yields path "/a",
				// which later reads resolve against the server URL plus "sd".
				String filePath2 = filePath1.substring(("MIFI").length());
				FileInfo fi = new FileInfo();
				fi.path=filePath2;
				target = fi;
				type = FileType.HTTP_FILE;
			}
		}else if(filePath.startsWith(UiUtils.rootPath)){
			target = new File(filePath);
			type = FileType.LOCAL_FILE;
		}else if(filePath.startsWith(MainActivity.getServerUrl())){
			FileInfo fi = new FileInfo();
			fi.path=filePath;
			target = fi;
			type = FileType.HTTP_FILE;
		}else if(filePath.startsWith("smb://"+getSmbHost()+"/")){
			// jcifs Config is global, so this WINS setting also applies to every later SMB lookup
			// in the process, not only to this file.
			Config.setProperty("jcifs.netbios.wins", getSmbHost());
			NtlmPasswordAuthentication crcd = new NtlmPasswordAuthentication("", "sample-user", "PASSWORD_PLACEHOLDER");
			
			try {
				try {
					// A failure here leaves target null and type DEFAULT, so the object behaves as
					// an unknown file.
					SmbFile fh = new SmbFile(filePath, crcd);
					target = fh;
					type = FileType.NET_FILE;
				} catch (Exception e) {
					e.printStackTrace();
					String errorString = "EXCEPTION" + e.getMessage();
					type = FileType.DEFAULT;
				}
			} finally {
			}

		}else{
			// With a server URL set, "/a" becomes the server URL followed by "sd/a"; with none,
			// fi.path keeps the value FileInfo starts with.
			FileInfo fi = new FileInfo();
			if(!MainActivity.isServerUrlUnset()){
				fi.path = MainActivity.getServerUrl()+"sd"+filePath;
			}

			target = fi;
			type = FileType.HTTP_FILE;
		}
	}

	public FileType getType(){
		return this.type;
	}
	/**
	 * 以下方法对标java.io.File方法
	 */
	public boolean canRead2(){
		// Only LOCAL_FILE and NET_FILE can report readability; HTTP and virtual kinds give false.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).canRead();
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.canRead();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean canWrite2(){
		// As in canRead2, HTTP and virtual kinds give false because their back ends are not asked.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).canWrite();
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.canWrite();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean exists2(){
		// HTTP_FILE and the virtual kinds count as existing without any request being made; only
		// local and SMB targets are checked.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).exists();
			}
		}else if(this.type == FileType.HTTP_FILE){
			return true;
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.exists();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else if(this.type == FileType.VIRTUAL_ROOT){
			return true;
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return true;
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return true;
		}
		return false;
	}
	
	public boolean isFile2(){
		// For an HTTP entry any length other than -1, including 0, counts as a file.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).isFile();
			}
		}else if(this.type == FileType.HTTP_FILE){
			if(target != null){
				return ((FileInfo)target).length != -1;
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.isFile();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean renameTo2(UnifiedFile targetTo){
		// The destination must use the same back end, because its target is cast to File or
		// SmbFile; an SMB rename reports true whenever renameTo does not throw.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).renameTo((File)targetTo.target);
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				fh.renameTo((SmbFile)targetTo.target);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean mkdir2(){
		// SMB mkdir reports failure only by throwing, so true means the call returned normally.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).mkdir();
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				fh.mkdir();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean isDirectory2(){
		// HTTP entries are folders exactly when their FileInfo length is -1, the same marker
		// isFile2 tests.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).isDirectory();
			}
		}else if(this.type == FileType.HTTP_FILE){
			return ((FileInfo)target).length == -1;
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.isDirectory();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else if(this.type == FileType.VIRTUAL_ROOT){
			return true;
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return true;
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return true;
		}
		return false;
	}
	
	public UnifiedFile[] listFiles3(){
		// Returns null when a folder cannot be listed and an empty array when it lists nothing, so
		// callers can tell the two cases apart.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File[] files = ((File)target).listFiles();
				if(files == null){
					return null;
				}else if(files.length > 0){
					UnifiedFile[] uFiles = new UnifiedFile[files.length];
					for(int i=0;i<files.length;i++){
						// Each child is wrapped through the File constructor, so it becomes
						// LOCAL_FILE.
						uFiles[i] = new UnifiedFile(files[i]);
					}
					return uFiles;
				}else{
					return new UnifiedFile[0];
				}
			}
		}else if(type == FileType.VIRTUAL_ROOT){
			// The virtual root lists its two children through the path constructor, which maps
			// these strings to VIRTUAL_LOCAL and VIRTUAL_CLOUDS.
			return new UnifiedFile[]{new UnifiedFile("~"+File.separator+"Local")
					,new UnifiedFile("~"+File.separator+"MIFI")};
		}else if(type == FileType.VIRTUAL_LOCAL){
			// The virtual local folder lists the contents of UiUtils.rootPath and gives null if that
			// folder is missing or is not a directory.
			UnifiedFile uf = new UnifiedFile(UiUtils.rootPath);
			if(uf.exists2() && uf.isDirectory2()){
				return uf.listFiles3();
			}else{
				return null;
			}
		}else if(type == FileType.VIRTUAL_CLOUDS || type == FileType.HTTP_FILE){
			// The request runs on a new thread that this method then joins, so the call still
			// blocks until the reply is parsed or the request fails.
			final FileInfo info = (FileInfo)target;
			// a leading "Fail" entry marks a failed request
			final ArrayList<Object> fileResults = new ArrayList<Object>();
			Runnable r = new Runnable() {
				public void run() {

					String mainUrl;
					// The prod_LTE environment serves the listing page under "wxml/"; other
					// environments serve it at the server root.
					if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
						mainUrl = MainActivity.getServerUrl() + "wxml/sd_show_curr.xml";
					}else{
						mainUrl = MainActivity.getServerUrl() + "sd_show_curr.xml";
					}

					try {
						HttpPost httppost = UiUtils.createHttpPost(mainUrl);    
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
						String folderPath = info.path.startsWith("http://")? 
								info.path.substring((MainActivity.getServerUrl()+"sd").length()):
									info.path+info.name;
								if(!folderPath.endsWith(File.separator)){
									folderPath += File.separator;
								}
								nameValuePairs.add(new BasicNameValuePair("path", folderPath)); 
								nameValuePairs.add(new BasicNameValuePair("page", "0")); 
								nameValuePairs.add(new BasicNameValuePair("filter", "255")); 
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));    

								// Execute HTTP Post Request    
								HttpResponse response = UiUtils.createHttpClient().execute(httppost);    
								if(response.getStatusLine().getStatusCode() == 200){
									String xmlContent = EntityUtils.toString(response.getEntity(), "UTF-8");    

									FileInfo[] result = UiUtils.parseFileList(xmlContent);   

									for(int i = 0; i < result.length; i++){
										// Each parsed FileInfo becomes the target of a new
										// HTTP_FILE entry, so its length decides whether that
										// entry is a file or a folder.
										UnifiedFile f = new UnifiedFile(FileType.HTTP_FILE, result[i]);
										fileResults.add(f);
									}
								}

					} catch (Exception e) { 
						fileResults.add("Fail");
						if(e!=null){
							e.printStackTrace();
						}
					} 

				}
			};

			Thread t = new Thread(r);
			t.start();
			try {
				t.join();
				// A leading UnifiedFile gives the array and a leading "Fail" gives null; an empty
				// list, from a non-200 reply or a reply with no entries, gives an empty array. A
				// null parse result throws inside the loop and ends as "Fail", so it also gives
				// null.
				if(fileResults.size() > 0){
					if(fileResults.get(0) instanceof UnifiedFile){
						return fileResults.toArray(new UnifiedFile[fileResults.size()]);
					}else{
						return null;
					}

				}else{
					return fileResults.toArray(new UnifiedFile[fileResults.size()]);
				}
			} catch (Exception e) {
				// An interrupted join also yields null, the same as a failed request.
				return null;
			}
		}else if(type == FileType.VIRTUAL_CLOUDS || type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			// NetFileLister gets mode 2 and no filter here, against mode 1 and the filter in
			// listFiles4; its results are read right after execute, and a null result is passed on
			// as null.
			NetFileLister nfl = new NetFileLister(2, fh, null);
			nfl.execute();
			SmbFile[] nfhs = nfl.getResults();
			if(nfhs == null){
				return null;
			}else if(nfhs.length > 0){
				UnifiedFile[] uFiles = new UnifiedFile[nfhs.length];
				for(int i=0;i<nfhs.length;i++){
					uFiles[i] = new UnifiedFile(nfhs[i]);
				}			
				return uFiles;
			}else{
				return new UnifiedFile[0];
			}
		}
		return null;
	}
	
	public UnifiedFile[] listFiles4(final LocalFileFilter filter){
		// Same flow as listFiles3, except the filter is applied to local listings and handed to
		// NetFileLister; the HTTP request still posts filter 255 and does not use the filter
		// argument.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File[] files = ((File)target).listFiles(filter);
				if(files == null){
					return null;
				}else if(files.length > 0){
					UnifiedFile[] uFiles = new UnifiedFile[files.length];
					for(int i=0;i<files.length;i++){
						uFiles[i] = new UnifiedFile(files[i]);
					}
					return uFiles;
				}else{
					return new UnifiedFile[0];
				}
			}
		}else if(type == FileType.VIRTUAL_ROOT){
			return new UnifiedFile[]{new UnifiedFile("~"+File.separator+"Local")
					,new UnifiedFile("~"+File.separator+"MIFI")};
		}else if(type == FileType.VIRTUAL_LOCAL){
			UnifiedFile uf = new UnifiedFile(UiUtils.rootPath);
			if(uf.exists2() && uf.isDirectory2()){
				// The filter carries into the recursive local listing of UiUtils.rootPath.
				return uf.listFiles4(filter);
			}else{
				return null;
			}
		}else if(type == FileType.VIRTUAL_CLOUDS || type == FileType.HTTP_FILE){
			final FileInfo info = (FileInfo)target;
			// a leading "Fail" entry marks a failed request
			final ArrayList<Object> fileResults = new ArrayList<Object>();
			Runnable r = new Runnable() {
				public void run() {
					try {
						// Same URL as listFiles3: "wxml/" is added on the LTE firmware.
						HttpPost httppost = UiUtils.createHttpPost(MainActivity.getServerUrl()
								+ (UiUtils.environment == UiUtils.ServerEnv.prod_LTE ? "wxml/" : "") + "sd_show_curr.xml");    
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
						String folderPath = info.path.startsWith("http://")? 
								info.path.substring((MainActivity.getServerUrl()+"sd").length()):
									info.path+info.name;
								if(!folderPath.endsWith(File.separator)){
									folderPath += File.separator;
								}
								nameValuePairs.add(new BasicNameValuePair("path", folderPath)); 
								nameValuePairs.add(new BasicNameValuePair("page", "0")); 
								nameValuePairs.add(new BasicNameValuePair("filter", "255")); 
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));    

								// Execute HTTP Post Request    
								HttpResponse response = UiUtils.createHttpClient().execute(httppost);    
								if(response.getStatusLine().getStatusCode() == 200){
									String xmlContent = EntityUtils.toString(response.getEntity(), "UTF-8");    

									FileInfo[] result = UiUtils.parseFileList(xmlContent);   

									for(int i = 0; i < result.length; i++){
										UnifiedFile f = new UnifiedFile(FileType.HTTP_FILE, result[i]);
										fileResults.add(f);
									}
								}    
					} catch (Exception e) { 
						fileResults.add("Fail");
						if(e!=null){
							e.printStackTrace();
						}
					} 

				}
			};

			Thread t = new Thread(r);
			t.start();
			try {
				t.join();
				// The same result rules as listFiles3 apply: UnifiedFile entries give an array,
				// "Fail" gives null, nothing gives an empty array.
				if(fileResults.size() > 0){
					if(fileResults.get(0) instanceof UnifiedFile){
						return fileResults.toArray(new UnifiedFile[fileResults.size()]);
					}else{
						return null;
					}

				}else{
					return fileResults.toArray(new UnifiedFile[fileResults.size()]);
				}
			} catch (Exception e) {
				return null;
			}

		}else if(type == FileType.VIRTUAL_CLOUDS || type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			// Mode 1 is passed together with the filter, unlike the unfiltered mode 2 in
			// listFiles3.
			NetFileLister nfl = new NetFileLister(1, fh, filter);
			nfl.execute();
			SmbFile[] nfhs = nfl.getResults();
			if(nfhs == null){
				return null;
			}else if(nfhs.length > 0){
				UnifiedFile[] uFiles = new UnifiedFile[nfhs.length];
				for(int i=0;i<nfhs.length;i++){
					uFiles[i] = new UnifiedFile(nfhs[i]);
				}			
				return uFiles;
			}else{
				return new UnifiedFile[0];
			}
		}
		return null;
	}
	
	public String getPath2(){
		// HTTP path and name are joined as stored, e.g. "/music/" and "a.mp3" give "/music/a.mp3".
		// The virtual kinds return the exact strings the path constructor recognises, so passing
		// the result back to it rebuilds the same virtual folder.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).getPath();
			}
		}else if(this.type == FileType.HTTP_FILE){
			if(target != null){
				return ((FileInfo)target).path+((FileInfo)target).name;
			}
		}else if(this.type == FileType.NET_FILE){
			if(target != null){
				return ((SmbFile)target).getPath();
			}
		}else if(this.type == FileType.VIRTUAL_ROOT){
			return "~";
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return "~"+File.separator+"Local";
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return "~"+File.separator+"MIFI";
		}
		return null;
	}
	
	public String getAbsolutePath2(){
		// Differs from getPath2 only for LOCAL_FILE, which uses File.getAbsolutePath.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).getAbsolutePath();
			}
		}else if(this.type == FileType.HTTP_FILE){
			if(target != null){
				return ((FileInfo)target).path+((FileInfo)target).name;
			}
		}else if(this.type == FileType.NET_FILE){
			if(target != null){
				return ((SmbFile)target).getPath();
			}
		}else if(this.type == FileType.VIRTUAL_ROOT){
			return "~";
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return "~"+File.separator+"Local";
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return "~"+File.separator+"MIFI";
		}
		return null;
	}
	
	public String getName2(){
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).getName();
			}
		}else if(this.type == FileType.HTTP_FILE){
			if(target != null){
				return ((FileInfo)target).name;
			}
		}else if(this.type == FileType.NET_FILE){
			if(target != null){
				// SMB names of folders end with a slash, e.g. "music/", which is cut to "music" so
				// names match the local form.
				String path = ((SmbFile)target).getName();
				if(path.endsWith(File.separator)){
					path = path.substring(0,path.length()-1);
				}
				return path;
			}
		}else if(this.type == FileType.VIRTUAL_ROOT){
			return "~";
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return "Local";
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return "MIFI";
		}
		return null;
	}
	
	public boolean mkdirs2(){
		// As with mkdir2, SMB reports true unless mkdirs throws.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).mkdirs();
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				fh.mkdirs();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean delete(){
		// Local delete reports its own result; SMB delete reports failure only by throwing.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File file = (File) target;
				try {
					return file.delete();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				fh.delete();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean createNewFile(){
		// Local createNewFile gives false when the file already exists; for SMB the result is true
		// unless the call throws.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File file = (File) target;
				try {
					return file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				fh.createNewFile();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public boolean isHidden2(){
		// HTTP entries are never reported as hidden.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				return ((File)target).isHidden();
			}
		}else if(this.type == FileType.HTTP_FILE){
			return false;
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.isHidden();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public int getTypeCode(){
		// Codes: -1 for every virtual kind, 1 for SMB, 2 for HTTP, and 255 for LOCAL_FILE and
		// DEFAULT alike, so those last two share one code.
		if(this.type == FileType.VIRTUAL_ROOT){
			return -1;
		}else if(this.type == FileType.VIRTUAL_LOCAL){
			return -1;
		}else if(this.type == FileType.VIRTUAL_CLOUDS){
			return -1;
		}else if(this.type == FileType.NET_FILE){
			return 1;
		}else if(this.type == FileType.HTTP_FILE){
			return 2;
		}else{
			return 255;
		}
	}
	
	public long lastModified2(){
		// LOCAL_FILE has no null check here, unlike most methods; HTTP and virtual kinds give 0,
		// as does File.lastModified for a missing file.
		if(this.type == FileType.LOCAL_FILE){
			return ((File)target).lastModified();
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.lastModified();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}
	
	public long length2(){
		// HTTP entries give 0 here rather than their FileInfo length; only local and SMB sizes are
		// read.
		if(this.type == FileType.LOCAL_FILE){
			return ((File)target).length();
		}else if(this.type == FileType.NET_FILE){
			SmbFile fh = (SmbFile) target;
			try {
				return fh.length();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}
	
	public InputStream openInputStream(){
		// Opening errors are printed and turn into a null return, so callers must test the stream
		// before reading.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File file = (File) target;
				try {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return fis;
				} catch (Throwable e) {
					throw e;
				}
			}
		}else if(this.type == FileType.HTTP_FILE){
			// Without a server URL no address can be built, so nothing is fetched.
			if(MainActivity.isServerUrlUnset()){
				return null;
			}
			InputStream input = null;
			FileInfo flinfo = (FileInfo) target;
			String url = flinfo.path + flinfo.name;
			
			// A full URL is encoded while keeping "/" and ":", so the scheme and separators
			// survive; any other path is encoded whole and appended to the server URL plus "sd".
			url = url.startsWith("http://")
					?Uri.encode(url, "/:")
							:MainActivity.getServerUrl()+"sd"+Uri.encode(url);
					try{
						URLConnection conn = new URL(url).openConnection();
						if (!(conn instanceof HttpURLConnection)) {
							throw new IOException("Not an HTTP connection");
						}
						try {
							HttpURLConnection httpConn = (HttpURLConnection)conn;
							httpConn.setAllowUserInteraction(false);
							httpConn.setInstanceFollowRedirects(true);
							httpConn.setRequestMethod("GET");
							httpConn.connect();

							// On any status other than 200 the connection is closed and input
							// stays null; on 200 the caller owns the stream and must close it.
							int response = httpConn.getResponseCode();                 
							if (response != HttpURLConnection.HTTP_OK) {
								httpConn.disconnect();
							}
							if (response == HttpURLConnection.HTTP_OK) {
								input = httpConn.getInputStream();
							}                     
						}catch(Exception e){
							// The failure is rethrown as an IOException and caught by the outer
							// block, so the caller only sees a null stream.
							Log.d("Networking", e.getLocalizedMessage());
							throw new IOException("Error connecting"); 
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					return input;
		}else if(this.type == FileType.NET_FILE){
			// The SMB stream is buffered; null comes back if opening it throws.
			SmbFile fh = (SmbFile) target;
			try {
				InputStream is = null;
				try {
					is = new BufferedInputStream(new SmbFileInputStream(fh));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return is;
			} catch (Throwable e) {
				throw e;
			}
		}
		return null;
	}
	
	public OutputStream openOutputStream(){
		// FileOutputStream on a File replaces any existing content; HTTP and virtual kinds give
		// null because they cannot be written.
		if(this.type == FileType.LOCAL_FILE){
			if(target != null){
				File file = (File) target;
				try {
					FileOutputStream fis = null;
					try {
						fis = new FileOutputStream(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return fis;
				} catch (Throwable e) {
					throw e;
				}
			}
		}else if(this.type == FileType.NET_FILE){
			if(target != null){
				SmbFile fh = (SmbFile) target;
				try {
					OutputStream os = null;
					try {
						// The stream is buffered, so bytes reach the share only once the caller
						// flushes or closes it.
						os = new BufferedOutputStream(new SmbFileOutputStream(fh));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return os;
				} catch (Throwable e) {
					throw e;
				}
			}
		}
		return null;
	}
	
	public void loadAsync(final ActionCallback callback, final ArrayList<Object> results) {
		// Only HTTP_FILE starts a request; for any other kind nothing is added to results and the
		// callback is not called. Entries are raw FileInfo objects rather than UnifiedFile, and
		// results should be read only after onFinished, which runs on the worker thread.
		if(type == FileType.HTTP_FILE){
			final FileInfo info = (FileInfo)target;
			Runnable r = new Runnable() {
				public void run() {
					try {

						HttpPost httppost = UiUtils.createHttpPost(MainActivity.getServerUrl()
								+ (UiUtils.environment == UiUtils.ServerEnv.prod_LTE ? "wxml/" : "") + "sd_show_curr.xml");    
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
						String folderPath = info.path.startsWith("http://")? 
								info.path.substring((MainActivity.getServerUrl()+"sd").length()):
									info.path+info.name;
								if(!folderPath.endsWith(File.separator)){
									folderPath += File.separator;
								}
								nameValuePairs.add(new BasicNameValuePair("path", folderPath)); 
								nameValuePairs.add(new BasicNameValuePair("page", "0")); 
								nameValuePairs.add(new BasicNameValuePair("filter", "255")); 
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));    

								// Execute HTTP Post Request    
								HttpResponse response = UiUtils.createHttpClient().execute(httppost);    
								if(response.getStatusLine().getStatusCode() == 200){
									String xmlContent = EntityUtils.toString(response.getEntity(), "UTF-8");    

									FileInfo[] result = UiUtils.parseFileList(xmlContent);  

									// A null parse result is reported as "Fail" directly, where
									// listFiles3 reaches "Fail" only through the exception it
									// causes.
									if(result == null){
										results.add("Fail");
									}else{
										for(int i = 0; i < result.length; i++){
											results.add(result[i]);
										}

									}

								}else{
									// A non-200 reply counts as failure here, whereas listFiles3
									// turns it into an empty listing.
									results.add("Fail");
								}
								// onFinished runs after every request; a failed one leaves a
								// single "Fail" entry.
								if(callback != null){
									callback.onFinished();
								}
					} catch (Exception e) { 
						// Failures in the request, the reply or the parsing all end here, add
						// "Fail" and still notify the callback.
						results.add("Fail");
						if(e!=null){
							e.printStackTrace();
						}
						if(callback != null){
							callback.onFinished();
						}
					} 

				}
			};

			// The thread is not joined, so this method returns before the request has finished.
			Thread t = new Thread(r);
			t.start();
		}
	}
	
}
