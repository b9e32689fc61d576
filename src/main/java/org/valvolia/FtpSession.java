package org.valvolia;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One FTP control connection: the commands write their replies through it and set the transfer
 * type on it.
 */
public class FtpSession {

	private static final String TAG = "FtpSession";

	private final Socket controlSocket;
	private boolean binaryMode = false;

	public FtpSession(Socket controlSocket) {
		this.controlSocket = controlSocket;
	}

	/**
	 * Sends a reply line as it is (the caller adds the CRLF). A failed write is logged and the
	 * connection closed, as the client can no longer be answered.
	 */
	public void writeString(String reply) {
		try {
			OutputStream out = controlSocket.getOutputStream();
			out.write(reply.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "reply failed: " + e);
			try {
				controlSocket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** TYPE I / L 8 set binary, TYPE A / A N set ASCII. */
	public void setBinaryMode(boolean binaryMode) {
		this.binaryMode = binaryMode;
	}
}
