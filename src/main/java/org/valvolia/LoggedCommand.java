package org.valvolia;

import android.util.Log;

/**
 * A command that logs its steps: logger.log(priority, text) writes to the Android log (priority
 * as in android.util.Log, e.g. 3 = DEBUG) under the command's name.
 */
public abstract class LoggedCommand extends BaseCommand {

	protected final CommandLogger logger;

	public LoggedCommand(FtpSession session, String name) {
		super(session, name);
		this.logger = new CommandLogger(name);
	}

	public static class CommandLogger {
		private final String tag;

		CommandLogger(String tag) {
			this.tag = tag;
		}

		public void log(int priority, String text) {
			Log.println(priority, tag, text);
		}
	}
}
