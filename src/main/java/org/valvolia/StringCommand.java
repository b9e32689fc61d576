/*
 * Keeps the raw argument given at construction and, when run, passes getParameter's result for it
 * to the inherited execute with false as the second argument.
 */
package org.valvolia;

public class StringCommand extends BaseCommand implements Runnable {
	
	protected String argument;

	public StringCommand(FtpSession session, String arg) {
		super(session, StringCommand.class.toString());
		this.argument = arg;
	}

	@Override
	public void run() {
		execute(getParameter(argument), false);
	}

}
