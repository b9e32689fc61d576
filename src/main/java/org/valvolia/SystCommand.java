/*
 * Answers the FTP SYST command with a fixed 215 reply reporting a UNIX system with 8-bit bytes.
 * Any argument is ignored, and a debug log entry is written before and after the reply.
 */
package org.valvolia;

import android.util.Log;

public class SystCommand extends LoggedCommand implements Runnable {
	
	public SystCommand(FtpSession session, String arg) {
		super(session, SystCommand.class.toString());
	}

	@Override
	public void run() {
		logger.log(Log.DEBUG, "SYST executing");
		session.writeString("215 UNIX Type: L8\r\n");
		logger.log(Log.DEBUG, "SYST finished");
	}

}
