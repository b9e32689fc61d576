/*
 * Runs the FTP command classes against an FtpSession whose control connection is one end of a
 * loopback socket pair, and reads each reply line from the other end. The setup must run before
 * every test and the teardown closes both ends. Each test runs its commands in order and checks
 * the one reply line that each one writes.
 */
package org.valvolia;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import testsupport.AppTestCase;

/** The FTP commands answer on the session's control connection (a loopback socket pair here). */
public class FtpCommandTest extends AppTestCase {
	private Socket client, control;
	private FtpSession session;
	private BufferedReader replies;

	@Before
	public void connect() throws Exception {
		// Port 0 lets the system pick a free port, and the backlog of 1 queues the client's
		// connect, so accept on the same thread returns at once. The listener is only needed until
		// then, so try-with-resources closes it while the accepted socket stays open.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			client = new Socket("127.0.0.1", listener.getLocalPort());
			control = listener.accept();
		}
		session = new FtpSession(control);
		replies = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
	}

	@After
	public void close() throws Exception {
		client.close();
		control.close();
	}

	@Test
	public void answersSystAndType() throws Exception {
		new SystCommand(session, "SYST").run();
		assertEquals("215 UNIX Type: L8", replies.readLine());
		new TypeCommand(session, "TYPE A").run();
		assertEquals("200 ASCII type set", replies.readLine());
		new TypeCommand(session, "TYPE I").run();
		assertEquals("200 Binary type set", replies.readLine());
	}

	@Test
	public void refusesBadTypesAndUnknownCommands() throws Exception {
		new TypeCommand(session, "TYPE E").run();
		assertEquals("503 Malformed TYPE command", replies.readLine());
		// The type letter is matched case-sensitively: lowercase "i" is refused even though "TYPE
		// I" is accepted.
		new TypeCommand(session, "TYPE i").run();
		assertEquals("503 Malformed TYPE command", replies.readLine());
		// a StringCommand runs the command line in its argument
		new StringCommand(session, "SITE TYPE L 8").run();
		// Run through SITE, "TYPE L 8" gets the same reply as "TYPE I".
		assertEquals("200 Binary type set", replies.readLine());
		new StringCommand(session, "SITE NOOP").run();
		assertEquals("502 Command not implemented", replies.readLine());
	}
}
