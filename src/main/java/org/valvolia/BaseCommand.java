package org.valvolia;

import android.util.Log;

import java.util.Locale;

/**
 * Base of the FTP commands. Each command runs against the session it was made for; execute()
 * dispatches a command line (verb and parameter) to the command for that verb.
 */
public abstract class BaseCommand implements Runnable {

	protected FtpSession session;
	protected String name;

	public BaseCommand(FtpSession session, String name) {
		this.session = session;
		this.name = name;
	}

	/**
	 * The parameter of a command line: everything after the first space, trimmed; "" when there
	 * is none. "TYPE I" gives "I", "TYPE L 8" gives "L 8".
	 */
	public static String getParameter(String line) {
		if (line == null) {
			return "";
		}
		int space = line.indexOf(' ');
		if (space == -1) {
			return "";
		}
		return line.substring(space + 1).trim();
	}

	/**
	 * Runs the command that the line names (the verb is case-insensitive) on this session.
	 * Unknown verbs are answered with 502. With quiet set, the dispatch is not logged.
	 */
	public void execute(String line, boolean quiet) {
		String verb = line.trim();
		int space = verb.indexOf(' ');
		if (space != -1) {
			verb = verb.substring(0, space);
		}
		verb = verb.toUpperCase(Locale.US);
		if (!quiet) {
			Log.d(name, "dispatching " + verb);
		}
		Runnable command;
		if (verb.equals("SYST")) {
			command = new SystCommand(session, line);
		} else if (verb.equals("TYPE")) {
			command = new TypeCommand(session, line);
		} else {
			session.writeString("502 Command not implemented\r\n");
			return;
		}
		command.run();
	}
}
