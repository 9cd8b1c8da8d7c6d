package standin.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in for Gmail's IMAP endpoint (imap.gmail.com:993, not reachable here), for 002_com's
 * Gmail job. IMAP over TLS on 127.0.0.1, with the key of the default SSL context
 * (-Djavax.net.ssl.keyStore=...). Accounts come from the data folder: gmail/&lt;user&gt;/ is the
 * account, each folder under it a mailbox (sub-folders nest with "/"), each file in a mailbox a
 * message. Answers CAPABILITY, AUTHENTICATE XOAUTH2 (the account must exist and the bearer token
 * be one CloudStandIn's /token granted), LIST, SELECT, EXAMINE, CLOSE, NOOP and LOGOUT.
 */
public final class ImapStandIn {

	private static final Pattern COMMAND = Pattern.compile("(\\S+) (\\S+) ?(.*)");
	private static final Pattern ARGUMENT = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

	private final Path data;

	private ImapStandIn(Path data) {
		this.data = data;
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port) over the data folder. */
	public static ServerSocket start(Path data, int port) throws IOException {
		ImapStandIn standIn = new ImapStandIn(data);
		ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> standIn.session(socket)).start();
				} catch (IOException e) {
					// closed, or a failed handshake
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** args: the data folder, the port (default 9993). */
	public static void main(String[] args) throws Exception {
		ServerSocket server = start(Path.of(args.length > 0 ? args[0] : "standin-data"), args.length > 1 ? Integer.parseInt(args[1]) : 9993);
		System.out.println("IMAP stand-in on 127.0.0.1:" + server.getLocalPort() + " (TLS)");
		Thread.currentThread().join();
	}

	private void session(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			Path account = null;
			say(out, "* OK IMAP stand-in ready");
			for (String line; (line = in.readLine()) != null;) {
				Matcher m = COMMAND.matcher(line);
				if (!m.matches()) {
					say(out, "* BAD no command");
					continue;
				}
				String tag = m.group(1), command = m.group(2).toUpperCase(Locale.ROOT);
				List<String> args = arguments(m.group(3));
				if (account == null && List.of("LIST", "SELECT", "EXAMINE").contains(command)) {
					say(out, tag + " BAD not authenticated");
					continue;
				}
				switch (command) {
				case "CAPABILITY" -> say(out, "* CAPABILITY IMAP4rev1 AUTH=XOAUTH2 SASL-IR\r\n" + tag + " OK CAPABILITY completed");
				case "NOOP", "CLOSE" -> say(out, tag + " OK " + command + " completed");
				case "LOGOUT" -> {
					say(out, "* BYE logging out\r\n" + tag + " OK LOGOUT completed");
					return;
				}
				case "AUTHENTICATE" -> {
					if (args.isEmpty() || !args.get(0).equalsIgnoreCase("XOAUTH2")) {
						say(out, tag + " NO only XOAUTH2");
						break;
					}
					String response = args.size() > 1 ? args.get(1) : null;
					if (response == null) {
						say(out, "+ ");
						response = in.readLine();
					}
					account = account(response);
					say(out, tag + (account == null ? " NO [AUTHENTICATIONFAILED] Invalid credentials" : " OK authenticated"));
				}
				case "LIST" -> {
					Pattern wanted = wildcard(args.get(0) + args.get(1));
					Path root = account;
					try (Stream<Path> dirs = Files.walk(root)) {
						for (Path dir : (Iterable<Path>) dirs.filter(d -> !d.equals(root) && Files.isDirectory(d))::iterator) {
							String name = root.relativize(dir).toString().replace(dir.getFileSystem().getSeparator(), "/");
							if (wanted.matcher(name).matches())
								say(out, "* LIST () \"/\" \"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
						}
					}
					say(out, tag + " OK LIST completed");
				}
				case "SELECT", "EXAMINE" -> {
					Path box = account.resolve(args.get(0));
					if (!Files.isDirectory(box)) {
						say(out, tag + " NO no such mailbox");
						break;
					}
					long count;
					try (Stream<Path> files = Files.list(box)) {
						count = files.filter(Files::isRegularFile).count();
					}
					say(out, "* FLAGS (\\Seen \\Answered \\Flagged \\Deleted \\Draft)\r\n* " + count + " EXISTS\r\n* 0 RECENT\r\n"
							+ "* OK [UIDVALIDITY 1] UIDs valid\r\n* OK [UIDNEXT " + (count + 1) + "] next UID\r\n"
							+ tag + " OK [" + (command.equals("SELECT") ? "READ-WRITE" : "READ-ONLY") + "] " + command + " completed");
				}
				default -> say(out, tag + " BAD unknown command");
				}
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("IMAP stand-in: " + e);
		}
	}

	/** The account folder of an XOAUTH2 response ("user=U^Aauth=Bearer T^A^A", base64), or null. */
	private Path account(String response) {
		try {
			String[] parts = new String(Base64.getDecoder().decode(response.trim()), StandardCharsets.UTF_8).split("\u0001");
			String user = parts[0].substring("user=".length());
			String token = parts[1].substring("auth=Bearer ".length());
			Base64.getUrlDecoder().decode(token.substring("standin-".length()));
			Path account = data.resolve("gmail").resolve(user);
			return parts[0].startsWith("user=") && parts[1].startsWith("auth=Bearer standin-") && Files.isDirectory(account) ? account : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static List<String> arguments(String text) {
		List<String> args = new ArrayList<>();
		Matcher m = ARGUMENT.matcher(text);
		while (m.find())
			args.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
		return args;
	}

	/** An IMAP LIST pattern: '*' matches anything, '%' anything but the delimiter. */
	private static Pattern wildcard(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (String piece : pattern.split("(?<=[*%])|(?=[*%])"))
			regex.append(piece.equals("*") ? ".*" : piece.equals("%") ? "[^/]*" : Pattern.quote(piece));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	private static void say(Writer out, String lines) throws IOException {
		out.write(lines + "\r\n");
		out.flush();
	}
}
