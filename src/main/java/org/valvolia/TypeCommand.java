/*
 * Handles the FTP TYPE command. The parameter taken from the argument selects binary or ASCII
 * transfer on the shared session, and the matching reply is written back. Only four exact
 * parameter strings are accepted.
 */
package org.valvolia;

import android.util.Log;

public class TypeCommand extends LoggedCommand implements Runnable {
	
	String argument;

	public TypeCommand(FtpSession session, String arg) {
		super(session, TypeCommand.class.toString());
		this.argument = arg;
	}

	@Override
	public void run() {
		logger.log(Log.DEBUG, "TYPE executing");
		String reply = null;
		String param = getParameter(argument);
		// Matching is exact and case-sensitive, so "i" or "A T" fall through to the 503 reply.
		if (param.equals("I") || param.equals("L 8")) {
			reply = "200 Binary type set\r\n";
			session.setBinaryMode(true);
		} else if (param.equals("A") || param.equals("A N")) {
			reply = "200 ASCII type set\r\n";
			session.setBinaryMode(false);
		} else {
			// Rejected parameters leave the session's binary mode as it was.
			reply = "503 Malformed TYPE command\r\n";
		}
		session.writeString(reply);
		logger.log(Log.DEBUG, "TYPE complete");
	}

}
