package demo.playfile.share;

import jcifs.smb.SmbException;

import com.sydalia.ui.file.UnifiedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import org.a.a.e;
import org.a.a.f;
import org.a.a.g;
import org.a.a.i;

public class FileShareThread extends Thread implements f
{
	
	private i	server	= new i();
	/**
	 * After run succeeds this holds the port that opened, because run writes each next candidate
	 * back here before trying it.
	 */
	private int	port	= 2222;
	private String host = null;

	public i getServer()
	{
		return server;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int aPort)
	{
		port = aPort;
	}

	@Override
	public void run()
	{
		super.run();
		int port = getPort();
		i httpServer = getServer();
		// try successive ports until one opens, giving up after 100 retries
		int retryTimes = 0;
		do
		{
			if (httpServer.open(port)) {
				break;
			}
			// That allows 101 open attempts in all, covering ports 2222 through 2322 from the
			// default.
			if (++retryTimes > 100) {
				return;
			}
			port = getPort();
			setPort(++port);
		}
		while (true);

		httpServer.addRequestListener(this);
		httpServer.start();
		ServerConfig.hostAddress = httpServer.getHTTPServer(0).b();
        ServerConfig.serverPort = httpServer.getHTTPServer(0).c();
	}

	@Override
	public void a(e request)
	{
		String url = request.B();
		if (!url.startsWith("/smb")) {
			request.I();
			return;
		}
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = "smb://"+url.substring(5, url.length());
		int lix;
		if ((lix = url.indexOf("&")) != -1) {
			url = url.substring(0, lix);
		}
		try {
			final UnifiedFile fileCopy = new UnifiedFile(url);
			long size = fileCopy.length2();
			String mimeType = ServerConfig.getMimeType(url);
			InputStream in = fileCopy.openInputStream();
			try {
				if (size > 0 && mimeType.length() > 0 && in != null) {
					g response = new g();
					response.g(mimeType);
					response.c(200);
					response.a(size);
					response.b(in);
					request.a(response);
					in.close();
					return;
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
			request.I();
			return;
		} catch (MalformedURLException e) {
			request.I();
			return;
		} catch (SmbException e) {
			request.I();
			return;
		} catch (IOException e) {
			request.I();
			return;
		}
	}
}
