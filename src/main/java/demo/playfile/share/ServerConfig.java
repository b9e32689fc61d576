/*
 * Holds shared, mutable network settings as static fields and maps file names to MIME types by
 * extension.
 */
package demo.playfile.share;

public class ServerConfig {
	public static String hostAddress = "127.0.0.1";
	public static String httpPort = "0";
	public static String streamPort = "0";
    public static int serverPort = 0;
	private static String defaultMimeType = "*/*";
	
	public static String getMimeType(String paramString)
	{
		if (paramString == null)
			return defaultMimeType;
		if (paramString.endsWith(".mp3"))
			return "audio/mpeg";
		if (paramString.endsWith(".mp4"))
			return "video/mp4";
		return defaultMimeType;
	}

}
