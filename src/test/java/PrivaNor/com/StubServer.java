/*
 * Starts PubServer.java as a child JVM on port 80 and lets tests stop it, restart it, or restart
 * it on altered data. Tests read what the server prints by scanning the log it appends to; this is
 * how smsCode finds registration codes. All methods share the one static process, so stop only
 * ends a server this class started, while ensure accepts any listener on port 80.
 */
package PrivaNor.com;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the server stand-in of stubs/server on port 80 beside the app, logging to target/. */
public final class StubServer {
	static final File LOG = new File("target/stub-server.log");
	static Process process;

	/** Starts the server unless one already answers. */
	public static void ensure() throws Exception {
		if (!listening()) {
			start(Paths.get("stubs/server"));
		}
	}

	static void start(Path data) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Output is appended rather than replaced, so the log grows across restarts; this is why
		// smsCode keeps the last match.
		process = new ProcessBuilder(java, "stubs/server/PubServer.java", data.toString(), "80")
				.redirectErrorStream(true).redirectOutput(Redirect.appendTo(LOG)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Waits up to 300 × 100 ms = 30 s for the port to open, then returns whether it opened or
		// not.
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	static void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** Restarts the server on a copy of its data in which one file reads otherwise. */
	static void restartWith(String file, String content) throws Exception {
		Path data = Files.createTempDirectory("pubdata");
		try (var files = Files.list(Paths.get("stubs/server"))) {
			// Only the .tsv files are copied. The server reads its data folder once at start, so
			// the changed file takes effect only through the restart below.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".tsv"))::iterator) {
				Files.copy(f, data.resolve(f.getFileName()));
			}
		}
		Files.write(data.resolve(file), content.getBytes(StandardCharsets.UTF_8));
		stop();
		start(data);
	}

	static void restart() throws Exception {
		stop();
		start(Paths.get("stubs/server"));
	}

	static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The last code that the server's SMS gateway logged for the phone. */
	static String smsCode(String phone) throws IOException {
		String code = null;
		Pattern sms = Pattern.compile("SMS to " + Pattern.quote(phone) + ": code (\\d+)");
		for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
			Matcher m = sms.matcher(line);
			// find rather than matches, since a line may carry other text. A later line replaces
			// an earlier code, and the result is null when none was logged.
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}
}
