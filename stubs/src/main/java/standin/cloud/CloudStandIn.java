package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google and Microsoft services of 002_com (they can't be reached here). One
 * HTTP server on 127.0.0.1 answers from a data folder, and writes land in it:
 * <ul>
 * <li>/auth, /token: OAuth sign-in stand-in. The consent page sends the browser straight back
 * with a code; /token grants a token to any JWT assertion or code, naming the assertion's subject
 * (the delegated user); no signature is checked.</li>
 * <li>/admin/directory/v1/users|groups: directory/users.json, directory/groups.json.</li>
 * <li>/drive/v3 and /upload/drive/v3: drive/&lt;user&gt;/ is My Drive, shareddrives/&lt;user&gt;/&lt;name&gt;/
 * the shared drives. A file named "Name.gdoc.docx" (gsheet.xlsx, gslides.pptx, gjam.pdf,
 * gdraw.png, gform.json) is the Google file "Name"; its export is the stored file.</li>
 * <li>/v1/forms/&lt;id&gt;: the .gform.json file with that Drive id.</li>
 * <li>/v1/notes: keep/&lt;user&gt;/&lt;note&gt;.json, attachments in keep/&lt;user&gt;/&lt;note&gt;/; a posted
 * note is stored there under a new name.</li>
 * <li>/v3 (Resource Manager), /v1/projects/../serviceAccounts (IAM): cloud/organizations.json,
 * cloud/projects/*.json, cloud/serviceAccounts/&lt;project&gt;/*.json.</li>
 * <li>/v1.0 (Graph): graph/users.json, mail folders as folders under graph/mail/&lt;user&gt;/; a user
 * whose mail is null has no mailbox.</li>
 * <li>/: the connectivity probe.</li>
 * </ul>
 */
public final class CloudStandIn {

	private static final Gson GSON = new Gson();
	private static final Pattern GOOGLE_FILE = Pattern.compile("(.+)\\.(gdoc|gsheet|gslides|gjam|gdraw|gform)\\.([a-z]+)");
	private static final Map<String, String> GOOGLE_TYPES = Map.of("gdoc", "document", "gsheet", "spreadsheet",
			"gslides", "presentation", "gjam", "jam", "gdraw", "drawing", "gform", "form");
	private static final Map<String, String> EXPORT_EXT = Map.of(
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx",
			"application/pdf", "pdf", "image/png", "png");

	private final Path data;
	private final Map<String, Upload> uploads = new HashMap<>();

	private record Upload(Path dir, String name, ByteArrayOutputStream bytes) {
	}

	private static final class Reply extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Reply(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private CloudStandIn(Path data) {
		this.data = data;
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port) over the data folder. */
	public static HttpServer start(Path data, int port) throws IOException {
		CloudStandIn standIn = new CloudStandIn(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", standIn::handle);
		server.start();
		return server;
	}

	/** args: the data folder, the port (default 8790). */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Path.of(args.length > 0 ? args[0] : "standin-data"), args.length > 1 ? Integer.parseInt(args[1]) : 8790);
		System.out.println("Google/Microsoft stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			Object answer = route(ex, ex.getRequestMethod(), ex.getRequestURI().getRawPath(), query(ex), body);
			if (answer instanceof byte[] bytes) {
				send(ex, 200, "application/octet-stream", bytes);
			} else if (answer != null) {
				send(ex, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Reply r) {
			System.err.println("stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status + " " + r.getMessage());
			JsonObject error = new JsonObject();
			error.addProperty("code", r.status);
			error.addProperty("message", r.getMessage());
			JsonObject wrap = new JsonObject();
			wrap.add("error", error);
			send(ex, r.status, "application/json", wrap.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body)
			throws IOException, Reply {
		if (path.equals("/") || path.isEmpty()) {
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		if (path.equals("/auth")) {
			// Consent stand-in: straight back to the app with a code naming the hinted user.
			ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code="
					+ URLEncoder.encode(q.getOrDefault("login_hint", "user"), StandardCharsets.UTF_8) + "&state=" + q.getOrDefault("state", ""));
			send(ex, 302, "text/plain", new byte[0]);
			return null;
		}
		if (path.equals("/token")) {
			return token(new String(body, StandardCharsets.UTF_8));
		}
		if (path.equalsIgnoreCase("/EWS/Exchange.asmx")) {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			byte[] soap = ews(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, soap.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(soap);
			}
			return null;
		}
		String user = user(ex);
		if (path.startsWith("/download/")) {
			path = path.substring(9);
		}
		String[] p = path.substring(1).split("/");
		if (path.startsWith("/admin/directory/v1/")) {
			return json(data.resolve("directory").resolve(p[3] + ".json"));
		}
		if (path.startsWith("/upload/drive/v3/files")) {
			return upload(ex, method, user, q, body);
		}
		if (path.startsWith("/drive/v3/drives")) {
			return drives(method, user, body);
		}
		if (path.startsWith("/drive/v3/files")) {
			return files(method, user, p, q, body);
		}
		if (path.startsWith("/v1/forms/")) {
			return json(file(p[2]));
		}
		if (path.startsWith("/v1/notes")) {
			return keep(method, user, p, body);
		}
		if (path.startsWith("/v3/")) {
			return resourceManager(method, p, q, body);
		}
		if (path.startsWith("/v1/projects/") && path.endsWith("/serviceAccounts")) {
			return serviceAccounts(method, p[2], body);
		}
		if (path.startsWith("/v1.0/")) {
			return graph(method, p, q, body);
		}
		throw new Reply(404, "Not served by the stand-in: " + method + " " + path);
	}

	/* ---- sign-in ---- */

	private JsonObject token(String form) throws Reply {
		Map<String, String> f = parse(form);
		String subject;
		if (f.containsKey("assertion")) {
			String[] jwt = f.get("assertion").split("\\.");
			JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8))
					.getAsJsonObject();
			subject = claims.has("sub") ? claims.get("sub").getAsString() : claims.get("iss").getAsString();
		} else if (f.containsKey("code") || f.containsKey("refresh_token")) {
			subject = f.getOrDefault("code", f.get("refresh_token"));
		} else {
			throw new Reply(400, "invalid_grant");
		}
		JsonObject t = new JsonObject();
		t.addProperty("access_token", "standin-" + Base64.getUrlEncoder().withoutPadding().encodeToString(subject.getBytes(StandardCharsets.UTF_8)));
		t.addProperty("token_type", "Bearer");
		t.addProperty("expires_in", 3600);
		if (!f.containsKey("assertion")) {
			t.addProperty("refresh_token", subject);
		}
		return t;
	}

	private static String user(HttpExchange ex) throws Reply {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			throw new Reply(401, "No token");
		}
		String token = auth.substring(7);
		return token.startsWith("standin-") ? new String(Base64.getUrlDecoder().decode(token.substring(8)), StandardCharsets.UTF_8) : token;
	}

	/* ---- Drive ---- */

	private Path myDrive(String user) throws IOException {
		return Files.createDirectories(data.resolve("drive").resolve(user));
	}

	private String id(Path file) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data.relativize(file).toString().getBytes(StandardCharsets.UTF_8));
	}

	private Path file(String id) throws Reply {
		Path file = data.resolve(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8)).normalize();
		if (!file.startsWith(data) || !Files.exists(file)) {
			throw new Reply(404, "File not found: " + id);
		}
		return file;
	}

	private JsonObject meta(Path file) throws IOException {
		JsonObject m = new JsonObject();
		String name = file.getFileName().toString();
		Matcher g = GOOGLE_FILE.matcher(name);
		m.addProperty("id", id(file));
		if (Files.isDirectory(file)) {
			m.addProperty("name", name);
			m.addProperty("mimeType", "application/vnd.google-apps.folder");
		} else if (g.matches()) {
			m.addProperty("name", g.group(1));
			m.addProperty("mimeType", "application/vnd.google-apps." + GOOGLE_TYPES.get(g.group(2)));
		} else {
			String type = Files.probeContentType(file);
			m.addProperty("name", name);
			m.addProperty("mimeType", type == null ? "application/octet-stream" : type);
			m.addProperty("size", String.valueOf(Files.size(file)));
		}
		m.addProperty("kind", "drive#file");
		return m;
	}

	private JsonObject list(Path dir) throws IOException {
		JsonArray files = new JsonArray();
		try (Stream<Path> s = Files.list(dir)) {
			for (Path f : s.sorted().toList()) {
				files.add(meta(f));
			}
		}
		JsonObject r = new JsonObject();
		r.add("files", files);
		return r;
	}

	private Object files(String method, String user, String[] p, Map<String, String> q, byte[] body) throws IOException, Reply {
		if (method.equals("POST")) {
			return create(user, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null);
		}
		if (p.length == 3) {
			String query = q.getOrDefault("q", "");
			Matcher parent = Pattern.compile("'([^']+)' in parents").matcher(query);
			if (!parent.find()) {
				throw new Reply(400, "Unsupported query: " + query);
			}
			return list(parent.group(1).equals("root") ? myDrive(user) : file(parent.group(1)));
		}
		Path file = file(p[3]);
		if (p.length == 5 && p[4].equals("export")) {
			Matcher g = GOOGLE_FILE.matcher(file.getFileName().toString());
			if (!g.matches() || !g.group(3).equals(EXPORT_EXT.get(q.get("mimeType")))) {
				throw new Reply(400, "Export to " + q.get("mimeType") + " is not available for this file");
			}
			return Files.readAllBytes(file);
		}
		return "media".equals(q.get("alt")) ? Files.readAllBytes(file) : meta(file);
	}

	private JsonObject create(String user, JsonObject meta, byte[] content) throws IOException, Reply {
		JsonArray parents = meta.has("parents") ? meta.getAsJsonArray("parents") : null;
		Path dir = parents == null || parents.isEmpty() || parents.get(0).isJsonNull() ? myDrive(user) : file(parents.get(0).getAsString());
		Path target = dir.resolve(meta.get("name").getAsString().replace('/', '_'));
		if (meta.has("mimeType") && meta.get("mimeType").getAsString().equals("application/vnd.google-apps.folder")) {
			Files.createDirectories(target);
		} else {
			Files.write(target, content == null ? new byte[0] : content);
		}
		JsonObject m = meta(target);
		if (parents != null) {
			m.add("parents", parents);
		}
		return m;
	}

	private Object upload(HttpExchange ex, String method, String user, Map<String, String> q, byte[] body) throws IOException, Reply {
		if (method.equals("POST") && "resumable".equals(q.get("uploadType"))) {
			String uploadId = UUID.randomUUID().toString();
			JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (uploads) {
				uploads.put(uploadId, new Upload(null, meta.toString(), new ByteArrayOutputStream()));
			}
			ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + ex.getLocalAddress().getPort()
					+ "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
			send(ex, 200, "application/json", new byte[0]);
			return null;
		}
		if (method.equals("POST") && "multipart".equals(q.get("uploadType"))) {
			String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("\r\n\r\n", 3);
			String metaPart = parts[1].substring(0, parts[1].indexOf("\r\n--"));
			String content = parts[2].substring(0, parts[2].lastIndexOf("\r\n--"));
			return create(user, JsonParser.parseString(metaPart).getAsJsonObject(), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		Upload up;
		synchronized (uploads) {
			up = uploads.get(q.get("upload_id"));
		}
		if (up == null) {
			throw new Reply(404, "No such upload");
		}
		up.bytes().write(body);
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		if (range != null && range.endsWith("/*")) {
			ex.getResponseHeaders().set("Range", "bytes=0-" + (up.bytes().size() - 1));
			send(ex, 308, "text/plain", new byte[0]);
			return null;
		}
		synchronized (uploads) {
			uploads.remove(q.get("upload_id"));
		}
		return create(user, JsonParser.parseString(up.name()).getAsJsonObject(), up.bytes().toByteArray());
	}

	private Object drives(String method, String user, byte[] body) throws IOException {
		Path root = Files.createDirectories(data.resolve("shareddrives").resolve(user));
		if (method.equals("POST")) {
			String name = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("name").getAsString();
			Path drive = Files.createDirectories(root.resolve(name.replace('/', '_')));
			JsonObject d = new JsonObject();
			d.addProperty("id", id(drive));
			d.addProperty("name", name);
			return d;
		}
		JsonArray drives = new JsonArray();
		try (Stream<Path> s = Files.list(root)) {
			for (Path d : s.filter(Files::isDirectory).sorted().toList()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", id(d));
				o.addProperty("name", d.getFileName().toString());
				drives.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("drives", drives);
		return r;
	}

	/* ---- Keep ---- */

	private Object keep(String method, String user, String[] p, byte[] body) throws IOException, Reply {
		Path dir = Files.createDirectories(data.resolve("keep").resolve(user));
		if (method.equals("POST")) {
			return note(Files.write(dir.resolve(UUID.randomUUID() + ".json"), body));
		}
		if (p.length == 2) {
			JsonArray notes = new JsonArray();
			try (Stream<Path> s = Files.list(dir)) {
				for (Path f : s.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
					notes.add(note(f));
				}
			}
			JsonObject r = new JsonObject();
			if (notes.size() > 0) { // as the API does, an account without notes gets no list
				r.add("notes", notes);
			}
			return r;
		}
		if (p.length == 5 && p[3].equals("attachments")) {
			return Files.readAllBytes(existing(dir.resolve(p[2]).resolve(p[4])));
		}
		return note(existing(dir.resolve(p[2] + ".json")));
	}

	private static JsonObject note(Path f) throws IOException {
		JsonObject n = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
		if (!n.has("name")) {
			n.addProperty("name", "notes/" + f.getFileName().toString().replaceFirst("\\.json$", ""));
		}
		return n;
	}

	/* ---- Cloud setup ---- */

	private Object resourceManager(String method, String[] p, Map<String, String> q, byte[] body) throws IOException, Reply {
		Path projects = Files.createDirectories(data.resolve("cloud").resolve("projects"));
		if (p[1].startsWith("organizations")) {
			return json(data.resolve("cloud").resolve("organizations.json"));
		}
		if (p[1].equals("operations")) {
			JsonObject op = new JsonObject();
			op.addProperty("name", p[1] + "/" + p[2]);
			op.addProperty("done", true);
			return op;
		}
		if (method.equals("POST")) {
			JsonObject project = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			project.addProperty("state", "ACTIVE");
			project.addProperty("name", "projects/" + project.get("projectId").getAsString());
			Files.writeString(projects.resolve(project.get("projectId").getAsString() + ".json"), project.toString());
			JsonObject op = new JsonObject();
			op.addProperty("name", "operations/create." + project.get("projectId").getAsString());
			op.addProperty("done", true);
			op.add("response", project);
			return op;
		}
		if (p.length == 3) {
			return JsonParser.parseString(Files.readString(existing(projects.resolve(p[2] + ".json"))));
		}
		JsonArray list = new JsonArray();
		try (Stream<Path> s = Files.list(projects)) {
			for (Path f : s.sorted().toList()) {
				JsonObject project = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
				if (!project.has("parent") || project.get("parent").getAsString().equals(q.get("parent"))) {
					list.add(project);
				}
			}
		}
		JsonObject r = new JsonObject();
		r.add("projects", list);
		return r;
	}

	private Object serviceAccounts(String method, String project, byte[] body) throws IOException {
		Path dir = Files.createDirectories(data.resolve("cloud").resolve("serviceAccounts").resolve(project));
		if (method.equals("POST")) {
			JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			String email = request.get("accountId").getAsString() + "@" + project + ".iam.gserviceaccount.com";
			JsonObject account = request.has("serviceAccount") ? request.getAsJsonObject("serviceAccount") : new JsonObject();
			account.addProperty("name", "projects/" + project + "/serviceAccounts/" + email);
			account.addProperty("email", email);
			account.addProperty("projectId", project);
			account.addProperty("uniqueId", String.valueOf(Math.abs(email.hashCode())));
			Files.writeString(dir.resolve(email + ".json"), account.toString());
			return account;
		}
		JsonArray list = new JsonArray();
		try (Stream<Path> s = Files.list(dir)) {
			for (Path f : s.sorted().toList()) {
				list.add(JsonParser.parseString(Files.readString(f)));
			}
		}
		JsonObject r = new JsonObject();
		r.add("accounts", list);
		return r;
	}

	/* ---- Microsoft Graph ---- */

	private Object graph(String method, String[] p, Map<String, String> q, byte[] body) throws IOException, Reply {
		JsonObject users = json(data.resolve("graph").resolve("users.json"));
		if (p.length == 2) {
			return users;
		}
		String userId = URLDecoder.decode(p[2], StandardCharsets.UTF_8);
		boolean known = false;
		boolean mailbox = false;
		for (var u : users.has("value") ? users.getAsJsonArray("value") : new JsonArray()) {
			JsonObject o = u.getAsJsonObject();
			boolean match = userId.equalsIgnoreCase(str(o, "id")) || userId.equalsIgnoreCase(str(o, "userPrincipalName"))
					|| userId.equalsIgnoreCase(str(o, "mail"));
			known |= match;
			mailbox |= match && str(o, "mail") != null;
		}
		if (!known || p.length < 4 || !p[3].equals("mailFolders")) {
			throw new Reply(404, "ErrorItemNotFound: " + userId);
		}
		if (!mailbox) {
			throw new Reply(404, "MailboxNotEnabledForRESTAPI: The mailbox is either inactive, soft-deleted, or is hosted on-premise.");
		}
		Path root = Files.createDirectories(data.resolve("graph").resolve("mail").resolve(userId.toLowerCase()));
		Path folder = p.length > 4 && !p[4].equals("msgfolderroot") ? file(p[4]) : root;
		if (method.equals("POST")) {
			String name = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("displayName").getAsString();
			return mailFolder(Files.createDirectories(folder.resolve(name.replace('/', '_'))));
		}
		Matcher filter = Pattern.compile("displayName eq '(.*)'").matcher(q.getOrDefault("$filter", ""));
		String wanted = filter.matches() ? filter.group(1).replace("''", "'") : null;
		JsonArray value = new JsonArray();
		try (Stream<Path> s = Files.list(folder)) {
			for (Path f : s.filter(Files::isDirectory).sorted().toList()) {
				if (wanted == null || f.getFileName().toString().equals(wanted)) {
					value.add(mailFolder(f));
				}
			}
		}
		JsonObject r = new JsonObject();
		r.add("value", value);
		return r;
	}

	private JsonObject mailFolder(Path dir) {
		JsonObject f = new JsonObject();
		f.addProperty("id", id(dir));
		f.addProperty("displayName", dir.getFileName().toString());
		return f;
	}

	/* ---- Exchange Web Services ---- */

	private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

	/**
	 * ResolveNames lists ews/mailboxes.txt (one address a line); GetFolder on the Inbox succeeds
	 * for the impersonated address unless its line ends with " denied".
	 */
	private String ews(String request) throws IOException {
		Path file = data.resolve("ews").resolve("mailboxes.txt");
		List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
		String reply;
		if (request.contains("ResolveNames")) {
			StringBuilder found = new StringBuilder();
			for (String line : lines) {
				if (!line.isBlank()) {
					found.append("<t:Resolution><t:Mailbox><t:EmailAddress>").append(line.trim().split(" ")[0])
							.append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox</t:MailboxType></t:Mailbox></t:Resolution>");
				}
			}
			reply = "<m:ResolveNamesResponse><m:ResponseMessages><m:ResolveNamesResponseMessage ResponseClass=\"Success\">"
					+ "<m:ResponseCode>NoError</m:ResponseCode><m:ResolutionSet TotalItemsInView=\"" + lines.size()
					+ "\" IncludesLastItemInRange=\"true\">" + found + "</m:ResolutionSet></m:ResolveNamesResponseMessage>"
					+ "</m:ResponseMessages></m:ResolveNamesResponse>";
		} else {
			Matcher who = Pattern.compile("<(?:\\w+:)?SmtpAddress>([^<]+)<").matcher(request);
			String address = who.find() ? who.group(1) : "";
			boolean allowed = lines.stream().anyMatch(l -> l.trim().equalsIgnoreCase(address));
			reply = "<m:GetFolderResponse><m:ResponseMessages>" + (allowed
					? "<m:GetFolderResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode><m:Folders>"
							+ "<t:Folder><t:FolderId Id=\"inbox-" + address + "\" ChangeKey=\"1\"/><t:DisplayName>Inbox</t:DisplayName>"
							+ "</t:Folder></m:Folders></m:GetFolderResponseMessage>"
					: "<m:GetFolderResponseMessage ResponseClass=\"Error\"><m:MessageText>The account does not have permission to "
							+ "impersonate the requested user.</m:MessageText><m:ResponseCode>ErrorImpersonateUserDenied</m:ResponseCode>"
							+ "<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:GetFolderResponseMessage>")
					+ "</m:ResponseMessages></m:GetFolderResponse>";
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Header><t:ServerVersionInfo xmlns:t=\"" + T + "\" MajorVersion=\"15\" MinorVersion=\"0\" MajorBuildNumber=\"0\" "
				+ "MinorBuildNumber=\"0\"/></s:Header><s:Body xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "
				+ "xmlns:t=\"" + T + "\">" + reply
				+ "</s:Body></s:Envelope>";
	}

	/* ---- helpers ---- */

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static Path existing(Path file) throws Reply {
		if (!Files.isRegularFile(file)) {
			throw new Reply(404, "Not found: " + file.getFileName());
		}
		return file;
	}

	private static JsonObject json(Path file) throws IOException {
		return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
	}

	private static Map<String, String> query(HttpExchange ex) {
		String raw = ex.getRequestURI().getRawQuery();
		return raw == null ? new HashMap<>() : parse(raw);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> m = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
