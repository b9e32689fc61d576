package testsupport;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.file.Files;

/**
 * Debian's smbd on 127.0.0.1:445 for the SMB tests (the device's share): a temp config with the old
 * protocol that jcifs 1.3.17 speaks, one writable share `share` on a temp folder, and the account
 * the app logs in with (user "sample-user", mapped to root). Only one smbd can bind the port: a
 * lock file queues the runs of this helper, and a port held by anyone else is waited for. smbd
 * runs in its own session (setsid), as on stop it signals its whole process group.
 */
public final class SambaServer implements Closeable {
	/** The account UnifiedFile logs in with. */
	static final String USER = "sample-user", PASSWORD = "PASSWORD_PLACEHOLDER";

	/** The folder behind smb://127.0.0.1/share/. */
	public final File share;
	private final File dir;
	private final RandomAccessFile lockFile;
	private final FileLock lock;
	private Process smbd;

	private SambaServer() throws Exception {
		lockFile = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "smbd-127.0.0.1-445.lock"), "rw");
		lock = lockFile.getChannel().lock();
		dir = Files.createTempDirectory("smbd").toFile();
		share = new File(dir, "share");
		for (String d : new String[] {"share", "state", "private", "ncalrpc"}) new File(dir, d).mkdirs();
	}

	/** Starts smbd once the port is free; the share is empty. */
	public static SambaServer start() throws Exception {
		SambaServer server = new SambaServer();
		try {
			server.launch();
			return server;
		} catch (Exception | Error e) {
			server.close();
			throw e;
		}
	}

	private void launch() throws Exception {
		File conf = new File(dir, "smb.conf");
		try (FileWriter w = new FileWriter(conf)) {
			w.write("[global]\n"
					+ "server min protocol = NT1\nntlm auth = yes\n"
					+ "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = 445\n"
					+ "map to guest = Bad User\nguest account = root\n"
					+ "username map = " + new File(dir, "users.map") + "\n"
					+ "disable netbios = yes\nload printers = no\n"
					// no samba-dcerpcd helpers: they would outlive smbd (shares are listed without them)
					+ "rpc start on demand helpers = no\n"
					+ "pid directory = " + new File(dir, "state") + "\nlock directory = " + new File(dir, "state") + "\n"
					+ "state directory = " + new File(dir, "state") + "\ncache directory = " + new File(dir, "state") + "\n"
					+ "private dir = " + new File(dir, "private") + "\nncalrpc dir = " + new File(dir, "ncalrpc") + "\n"
					+ "log file = " + new File(dir, "log.txt") + "\n"
					+ "[share]\npath = " + share + "\nguest ok = yes\nread only = no\nforce user = root\n");
		}
		Files.write(new File(dir, "users.map").toPath(), ("root = " + USER + "\n").getBytes("UTF-8"));
		Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", "root")
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.txt")).start();
		try (OutputStream in = passwd.getOutputStream()) {
			in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes("UTF-8"));
		}
		if (passwd.waitFor() != 0) throw new IllegalStateException("smbpasswd failed, see " + dir);

		long end = System.currentTimeMillis() + 10 * 60 * 1000;
		while (portOpen()) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("127.0.0.1:445 stays taken");
			Thread.sleep(500);
		}
		// its own session: on stop, smbd signals its whole process group
		smbd = new ProcessBuilder("setsid", "smbd", "-F", "--no-process-group", "-s", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.txt")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(smbd::destroy));
		end = System.currentTimeMillis() + 30000;
		while (!portOpen()) {
			if (!smbd.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("smbd did not start, see " + dir);
			Thread.sleep(100);
		}
	}

	private static boolean portOpen() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 445), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Stops smbd, waits until the port is free, removes the temp folder and lets the next run in. */
	@Override
	public void close() throws IOException {
		try {
			if (smbd != null) {
				smbd.destroy();
				smbd.waitFor();
				long end = System.currentTimeMillis() + 10000;
				while (portOpen() && System.currentTimeMillis() < end) Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			delete(dir);
			lock.release();
			lockFile.close();
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
