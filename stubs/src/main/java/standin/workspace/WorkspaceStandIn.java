package standin.workspace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in, on 127.0.0.1 only (plain http), for the Google and Microsoft servers 002_com's jobs
 * call; it answers from a data folder and writes into it:
 * <ul>
 * <li>OAuth: {@code POST /token} grants a bearer token for a service-account JWT whose subject is a
 * user of the domain (refused otherwise), for a code from {@code GET /o/oauth2/auth} (which hands
 * the code straight back to the redirect URI) and for a refresh token;</li>
 * <li>Admin Directory users and groups, Drive v3 (files list/get/media/export/create/upload, drives
 * list/create), Forms get, Keep notes list/get and attachment download, Cloud Resource Manager
 * (organizations search, projects list/create/get) and IAM service accounts list/create;</li>
 * <li>Microsoft Graph ({@code /v1.0/users}, {@code /users/{id}/mailFolders}, child folders list and
 * create) for the token printed at start, and EWS ({@code /EWS/Exchange.asmx}: ResolveNames and
 * GetFolder under impersonation) with basic sign-in;</li>
 * <li>{@code GET /}: the connectivity probe.</li>
 * </ul>
 * Data folder: {@code google/users/<address>/} per Google user ({@code user.properties}: name=Full
 * Name), holding {@code drive/} (My Drive: folders and files; Google files by suffix: .gdoc text and
 * .gslides text, blank line between slides, exported to docx/pptx, .gsheet CSV exported to xlsx,
 * .gjam a PDF, .gdraw a PNG, .gform a Forms API JSON), {@code drives/<name>/} (shared drives) and
 * {@code keep/<note>.txt} (first line the title, then the text; attachments in {@code <note>.files/});
 * {@code google/groups/<address>.properties} (name=); {@code google/cloud/<organization id>/<project
 * id>/<service account address>.properties}. {@code microsoft/<address>/} per Microsoft user
 * ({@code user.properties}: displayName, password for EWS, access=denied when the admin may not
 * open that mailbox), its sub-folders the mail folders.
 */
public final class WorkspaceStandIn {
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Map<String, String> GOOGLE_TYPES = Map.of(".gdoc", "application/vnd.google-apps.document",
            ".gsheet", "application/vnd.google-apps.spreadsheet", ".gslides", "application/vnd.google-apps.presentation",
            ".gjam", "application/vnd.google-apps.jam", ".gdraw", "application/vnd.google-apps.drawing",
            ".gform", "application/vnd.google-apps.form");
    private static final Map<String, String> EXPORTS = Map.of(".gdoc",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".gsheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".gslides",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", ".gjam", "application/pdf",
            ".gdraw", "image/png");

    private final File data;
    /** Granted bearer tokens and the user each acts for ("" when none). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> uploadMeta = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The Microsoft access token this run grants (see main). */
    public final String microsoftToken;

    private WorkspaceStandIn(File data) {
        this.data = data.getAbsoluteFile();
        microsoftToken = grant("");
    }

    /** Serves {@code data} on 127.0.0.1:{@code port} (0 picks a free port); returns the stand-in. */
    public static WorkspaceStandIn start(File data, int port, HttpServer[] server) throws IOException {
        WorkspaceStandIn standIn = new WorkspaceStandIn(data);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        s.start();
        server[0] = s;
        return standIn;
    }

    /** {@code args[0]}: the data folder; {@code args[1]}: the port, default 8091. Prints the settings. */
    public static void main(String[] args) throws IOException {
        HttpServer[] server = new HttpServer[1];
        WorkspaceStandIn standIn = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091, server);
        String base = "http://127.0.0.1:" + server[0].getAddress().getPort();
        System.out.println("-Dgoogle.api.root=" + base + "/ -Dgoogle.token.uri=" + base + "/token -Dgoogle.auth.uri="
                + base + "/o/oauth2/auth -Dgoogle.probe.url=" + base + "/ -Dmicrosoft.graph.root=" + base
                + "/v1.0 -Doffice365.ews.url=" + base + "/EWS/Exchange.asmx -Dmicrosoft.access.token="
                + standIn.microsoftToken);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/") && method.equals("GET")) {
            send(ex, 200, "text/plain", "ok");
            return;
        }
        if (path.endsWith("/token") && method.equals("POST")) {
            token(ex, form(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        if (path.equals("/o/oauth2/auth")) {
            String code = grant("");
            ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code
                    + (q.containsKey("state") ? "&state=" + q.get("state") : ""));
            send(ex, 302, "text/plain", "");
            return;
        }
        if (path.equalsIgnoreCase("/EWS/Exchange.asmx")) {
            ews(ex, body);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (user == null) {
            error(ex, 401, "Request had invalid authentication credentials.");
            return;
        }
        String[] p = Arrays.stream(path.substring(1).split("/")).map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8))
                .toArray(String[]::new);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject in = body.length > 0 && type != null && type.contains("json") ? parse(body) : null;
        Object out = path.startsWith("/v1.0/") ? graph(p, method, q, in)
                : path.startsWith("/admin/directory/v1/") ? directory(p[3])
                : path.startsWith("/drive/v3/") || path.startsWith("/upload/drive/v3/") ? drive(ex, p, method, q, in, body, user)
                : path.startsWith("/v1/forms/") ? forms(p[2])
                : path.startsWith("/v1/notes") ? keep(p, q, user)
                : path.startsWith("/v3/") || path.startsWith("/v1/projects/") ? cloud(p, method, q, in)
                : null;
        if (out instanceof JsonObject json)
            send(ex, 200, "application/json; charset=UTF-8", json.toString());
        else if (out instanceof byte[] bytes)
            send(ex, 200, "application/octet-stream", bytes);
        else if (out instanceof Integer status)
            error(ex, status, status == 403 ? "The caller does not have permission" : "Requested entity was not found.");
        else if (out == null)
            error(ex, 404, "Requested entity was not found.");
    }

    // ---- OAuth ----

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        String grantType = String.valueOf(f.get("grant_type")), user = "";
        if (grantType.endsWith("jwt-bearer")) {
            String[] jwt = String.valueOf(f.get("assertion")).split("\\.");
            JsonObject claims = jwt.length < 2 ? new JsonObject()
                    : parse(Base64.getUrlDecoder().decode(jwt[1].replace('+', '-').replace('/', '_')));
            user = claims.has("sub") ? claims.get("sub").getAsString() : "";
            if (!new File(data, "google/users/" + user).isDirectory()) {
                send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid email or User ID\"}");
                return;
            }
        } else if (grantType.equals("authorization_code") || grantType.equals("refresh_token")) {
            String given = f.get(grantType.equals("refresh_token") ? "refresh_token" : "code");
            if (given == null || !tokens.containsKey(given)) {
                send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            user = tokens.get(given);
        } else {
            send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", grant(user));
        out.addProperty("refresh_token", grant(user));
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", 3600);
        send(ex, 200, "application/json", out.toString());
    }

    private String grant(String user) {
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random.generateSeed(24));
        tokens.put(token, user);
        return token;
    }

    // ---- Admin Directory ----

    private JsonObject directory(String what) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        boolean users = what.equals("users");
        for (File f : sorted(new File(data, users ? "google/users" : "google/groups").listFiles())) {
            String address = f.getName().replaceFirst("\\.properties$", "");
            String name = load(users ? new File(f, "user.properties") : f).getProperty("name", address);
            JsonObject o = new JsonObject();
            if (users) {
                o.addProperty("primaryEmail", address);
                JsonObject n = new JsonObject();
                n.addProperty("fullName", name);
                o.add("name", n);
            } else {
                o.addProperty("email", address);
                o.addProperty("name", name);
            }
            list.add(o);
        }
        out.add(what, list);
        return out;
    }

    // ---- Drive ----

    private Object drive(HttpExchange ex, String[] p, String method, Map<String, String> q, JsonObject in, byte[] body,
            String user) throws IOException {
        File root = new File(data, "google/users/" + user + "/drive");
        boolean upload = p[0].equals("upload");
        String kind = p[upload ? 3 : 2];
        if (kind.equals("drives")) {
            File drives = new File(data, "google/users/" + user + "/drives");
            if (method.equals("POST")) {
                File d = unique(drives, in.get("name").getAsString());
                d.mkdirs();
                return meta(d);
            }
            JsonArray list = new JsonArray();
            for (File d : sorted(drives.listFiles(File::isDirectory)))
                list.add(meta(d));
            JsonObject out = new JsonObject();
            out.add("drives", list);
            return out;
        }
        if (upload) {
            String id = q.get("upload_id");
            if (id == null) {
                id = grant(user);
                uploads.put(id, new ByteArrayOutputStream());
                uploadMeta.put(id, in == null ? new JsonObject() : in);
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                ex.getResponseHeaders().set("Location", base + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
                return new JsonObject();
            }
            ByteArrayOutputStream got = uploads.get(id);
            got.write(body);
            String range = String.valueOf(ex.getRequestHeaders().getFirst("Content-Range"));
            String total = range.substring(range.indexOf('/') + 1);
            if (total.equals("*") || got.size() < Long.parseLong(total)) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (got.size() - 1));
                send(ex, 308, "text/plain", "");
                return Boolean.TRUE;
            }
            uploads.remove(id);
            return create(uploadMeta.remove(id), got.toByteArray(), root);
        }
        if (p.length == 3 && method.equals("POST"))
            return create(in, null, root);
        if (p.length == 3) {
            Matcher m = Pattern.compile("'([^']+)' in parents").matcher(String.valueOf(q.get("q")));
            File parent = m.find() ? file(m.group(1), root) : root;
            if (parent == null)
                return 404;
            JsonArray list = new JsonArray();
            for (File f : sorted(parent.listFiles()))
                list.add(meta(f));
            JsonObject out = new JsonObject();
            out.add("files", list);
            return out;
        }
        File f = file(p[3], root);
        if (f == null)
            return 404;
        if (p.length == 5 && p[4].equals("export")) {
            String suffix = suffix(f);
            if (!q.get("mimeType").equals(EXPORTS.get(suffix)))
                return 400;
            return export(f, suffix);
        }
        return "media".equals(q.get("alt")) ? (Object) Files.readAllBytes(f.toPath()) : meta(f);
    }

    private JsonObject create(JsonObject in, byte[] content, File root) throws IOException {
        File parent = in.has("parents") ? file(in.getAsJsonArray("parents").get(0).getAsString(), root) : root;
        if (parent == null)
            parent = root;
        File f = unique(parent, in.get("name").getAsString());
        if (in.has("mimeType") && FOLDER.equals(in.get("mimeType").getAsString()))
            f.mkdirs();
        else {
            parent.mkdirs();
            Files.write(f.toPath(), content == null ? new byte[0] : content);
        }
        return meta(f);
    }

    private JsonObject meta(File f) {
        JsonObject o = new JsonObject();
        String suffix = suffix(f);
        o.addProperty("id", id(f));
        o.addProperty("name", GOOGLE_TYPES.containsKey(suffix) ? f.getName().substring(0, f.getName().length() - suffix.length())
                : f.getName());
        String type = f.isDirectory() ? FOLDER : GOOGLE_TYPES.get(suffix);
        if (type == null)
            try {
                type = Files.probeContentType(f.toPath());
            } catch (IOException e) {
                type = null;
            }
        o.addProperty("mimeType", type == null ? "application/octet-stream" : type);
        JsonArray parents = new JsonArray();
        parents.add(id(f.getParentFile()));
        o.add("parents", parents);
        o.addProperty("modifiedTime", Instant.ofEpochMilli(f.lastModified()).toString());
        if (f.isFile() && type != null && !type.startsWith("application/vnd.google-apps"))
            o.addProperty("size", String.valueOf(f.length()));
        return o;
    }

    /** A Google file's export: docx/pptx from text, xlsx from CSV; jam and drawing files are kept as PDF/PNG. */
    private static byte[] export(File f, String suffix) throws IOException {
        String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (suffix) {
            case ".gdoc" -> {
                try (XWPFDocument doc = new XWPFDocument()) {
                    for (String line : text.split("\r?\n"))
                        doc.createParagraph().createRun().setText(line);
                    doc.write(out);
                }
            }
            case ".gsheet" -> {
                try (XSSFWorkbook book = new XSSFWorkbook()) {
                    XSSFSheet sheet = book.createSheet(f.getName().replaceFirst("\\.gsheet$", ""));
                    int r = 0;
                    for (CSVRecord record : CSVFormat.DEFAULT.parse(new StringReader(text))) {
                        XSSFRow row = sheet.createRow(r++);
                        for (int c = 0; c < record.size(); c++)
                            row.createCell(c).setCellValue(record.get(c));
                    }
                    book.write(out);
                }
            }
            case ".gslides" -> {
                try (XMLSlideShow show = new XMLSlideShow()) {
                    for (String slide : text.split("\r?\n\\s*\r?\n")) {
                        XSLFTextBox box = show.createSlide().createTextBox();
                        box.setAnchor(new java.awt.Rectangle(50, 50, 600, 400));
                        box.setText(slide.trim());
                    }
                    show.write(out);
                }
            }
            default -> out.write(Files.readAllBytes(f.toPath()));
        }
        return out.toByteArray();
    }

    // ---- Forms ----

    private Object forms(String formId) throws IOException {
        File f = file(formId, null);
        if (f == null || !f.getName().endsWith(".gform"))
            return 404;
        JsonObject form = parse(Files.readAllBytes(f.toPath()));
        form.addProperty("formId", formId);
        return form;
    }

    // ---- Keep ----

    private Object keep(String[] p, Map<String, String> q, String user) throws IOException {
        File keep = new File(data, "google/users/" + user + "/keep");
        if (p.length == 2) {
            JsonArray list = new JsonArray();
            for (File f : sorted(keep.listFiles(f -> f.getName().endsWith(".txt"))))
                list.add(note(f));
            JsonObject out = new JsonObject();
            out.add("notes", list);
            return out;
        }
        File note = file(p[2], keep);
        if (note == null)
            return 404;
        if (p.length == 3)
            return note(note);
        File a = new File(attachments(note), new String(Base64.getUrlDecoder().decode(p[4]), StandardCharsets.UTF_8));
        return a.isFile() && "media".equals(q.get("alt")) ? (Object) Files.readAllBytes(a.toPath()) : 404;
    }

    private JsonObject note(File f) throws IOException {
        String[] lines = Files.readString(f.toPath(), StandardCharsets.UTF_8).split("\r?\n", 2);
        JsonObject o = new JsonObject(), body = new JsonObject(), text = new JsonObject();
        String name = "notes/" + id(f);
        o.addProperty("name", name);
        o.addProperty("title", lines[0]);
        text.addProperty("text", lines.length > 1 ? lines[1] : "");
        body.add("text", text);
        o.add("body", body);
        String time = Instant.ofEpochMilli(f.lastModified()).toString();
        o.addProperty("createTime", time);
        o.addProperty("updateTime", time);
        JsonArray list = new JsonArray();
        for (File a : sorted(attachments(f).listFiles(File::isFile))) {
            JsonObject att = new JsonObject();
            att.addProperty("name", name + "/attachments/"
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(a.getName().getBytes(StandardCharsets.UTF_8)));
            JsonArray types = new JsonArray();
            String type = Files.probeContentType(a.toPath());
            types.add(type == null ? "application/octet-stream" : type);
            att.add("mimeType", types);
            list.add(att);
        }
        if (!list.isEmpty())
            o.add("attachments", list);
        return o;
    }

    private static File attachments(File note) {
        return new File(note.getParentFile(), note.getName().replaceFirst("\\.txt$", ".files"));
    }

    // ---- Cloud Resource Manager, IAM ----

    private Object cloud(String[] p, String method, Map<String, String> q, JsonObject in) throws IOException {
        File cloud = new File(data, "google/cloud");
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        if (p[1].equals("organizations:search")) {
            for (File org : sorted(cloud.listFiles(File::isDirectory))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", "organizations/" + org.getName());
                o.addProperty("displayName", org.getName());
                o.addProperty("directoryCustomerId", org.getName());
                list.add(o);
            }
            out.add("organizations", list);
            return out;
        }
        if (p[0].equals("v3") && p[1].equals("projects")) {
            if (method.equals("POST")) {
                File project = new File(cloud, in.get("parent").getAsString().replaceFirst("^organizations/", "") + "/"
                        + in.get("projectId").getAsString());
                if (!project.getParentFile().isDirectory())
                    return 404;
                project.mkdirs();
                out.addProperty("name", "operations/create." + project.getName());
                out.addProperty("done", true);
                out.add("response", project(project));
                return out;
            }
            if (p.length == 3) {
                File project = project(cloud, p[2]);
                return project == null ? (Object) 404 : project(project);
            }
            File org = new File(cloud, String.valueOf(q.get("parent")).replaceFirst("^organizations/", ""));
            if (!org.isDirectory())
                return 404;
            for (File project : sorted(org.listFiles(File::isDirectory)))
                list.add(project(project));
            if (!list.isEmpty())
                out.add("projects", list);
            return out;
        }
        if (p[0].equals("v1") && p.length == 4 && p[3].equals("serviceAccounts")) {
            File project = project(cloud, p[2]);
            if (project == null)
                return 404;
            if (method.equals("POST")) {
                String email = in.get("accountId").getAsString() + "@" + project.getName() + ".iam.gserviceaccount.com";
                File f = new File(project, email + ".properties");
                String name = in.has("serviceAccount") && in.getAsJsonObject("serviceAccount").has("displayName")
                        ? in.getAsJsonObject("serviceAccount").get("displayName").getAsString() : "";
                Files.writeString(f.toPath(), "displayName=" + name + "\n");
                return account(f);
            }
            for (File f : sorted(project.listFiles(f -> f.getName().endsWith(".properties"))))
                list.add(account(f));
            if (!list.isEmpty())
                out.add("accounts", list);
            return out;
        }
        return null;
    }

    private static File project(File cloud, String id) {
        for (File org : sorted(cloud.listFiles(File::isDirectory)))
            if (new File(org, id).isDirectory())
                return new File(org, id);
        return null;
    }

    private static JsonObject project(File project) {
        JsonObject o = new JsonObject();
        o.addProperty("name", "projects/" + project.getName());
        o.addProperty("projectId", project.getName());
        o.addProperty("parent", "organizations/" + project.getParentFile().getName());
        o.addProperty("state", "ACTIVE");
        return o;
    }

    private static JsonObject account(File f) {
        String email = f.getName().replaceFirst("\\.properties$", "");
        String project = f.getParentFile().getName();
        JsonObject o = new JsonObject();
        o.addProperty("name", "projects/" + project + "/serviceAccounts/" + email);
        o.addProperty("email", email);
        o.addProperty("projectId", project);
        o.addProperty("uniqueId", String.valueOf(Math.abs((long) email.hashCode())));
        o.addProperty("displayName", load(f).getProperty("displayName", ""));
        return o;
    }

    // ---- Microsoft Graph ----

    private Object graph(String[] p, String method, Map<String, String> q, JsonObject in) {
        File tenant = new File(data, "microsoft");
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        if (p.length == 2) {
            for (File u : sorted(tenant.listFiles(File::isDirectory))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", u.getName());
                o.addProperty("displayName", load(new File(u, "user.properties")).getProperty("displayName", u.getName()));
                o.addProperty("mail", u.getName());
                o.addProperty("userPrincipalName", u.getName());
                list.add(o);
            }
            out.add("value", list);
            return out;
        }
        File user = new File(tenant, p[2]);
        if (!user.isDirectory() || p.length < 4 || !p[3].equals("mailFolders"))
            return 404;
        if ("denied".equals(load(new File(user, "user.properties")).getProperty("access")))
            return 403;
        File folder = p.length > 4 && !p[4].equals("msgfolderroot") ? file(p[4], null) : user;
        if (folder == null || !folder.toPath().startsWith(user.toPath()))
            return 404;
        if (method.equals("POST")) {
            File created = new File(folder, in.get("displayName").getAsString());
            if (created.exists())
                return 409;
            created.mkdirs();
            return mailFolder(created);
        }
        String filter = q.get("$filter");
        Matcher m = Pattern.compile("displayName eq '((?:[^']|'')*)'").matcher(filter == null ? "" : filter);
        String wanted = m.find() ? m.group(1).replace("''", "'") : null;
        int top = q.containsKey("$top") ? Integer.parseInt(q.get("$top")) : Integer.MAX_VALUE;
        for (File f : sorted(folder.listFiles(File::isDirectory)))
            if ((wanted == null || f.getName().equals(wanted)) && list.size() < top)
                list.add(mailFolder(f));
        out.add("value", list);
        return out;
    }

    private JsonObject mailFolder(File f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(f));
        o.addProperty("displayName", f.getName());
        o.addProperty("childFolderCount", f.listFiles(File::isDirectory).length);
        return o;
    }

    // ---- EWS ----

    private void ews(HttpExchange ex, byte[] request) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] login = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        File tenant = new File(data, "microsoft");
        if (login.length < 2 || !new File(tenant, login[0]).isDirectory()
                || !login[1].equals(load(new File(tenant, login[0] + "/user.properties")).getProperty("password"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"EWS\"");
            send(ex, 401, "text/plain", "sign-in refused");
            return;
        }
        String xml = new String(request, StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><t:ServerVersionInfo xmlns:t=\"" + T
                + "\" MajorVersion=\"15\" MinorVersion=\"1\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\""
                + " Version=\"V2017_07_11\"/></s:Header><s:Body>");
        String op = xml.contains("ResolveNames") ? "ResolveNames" : xml.contains("GetFolder") ? "GetFolder" : null;
        if (op == null) {
            send(ex, 500, "text/plain", "operation not served by the stand-in");
            return;
        }
        out.append("<m:").append(op).append("Response xmlns:m=\"").append(M).append("\" xmlns:t=\"").append(T)
                .append("\"><m:ResponseMessages><m:").append(op).append("ResponseMessage ResponseClass=\"");
        if (op.equals("ResolveNames")) {
            List<File> users = sorted(tenant.listFiles(File::isDirectory));
            out.append("Success\"><m:ResponseCode>NoError</m:ResponseCode><m:ResolutionSet TotalItemsInView=\"")
                    .append(users.size()).append("\" IncludesLastItemInRange=\"true\">");
            for (File u : users)
                out.append("<t:Resolution><t:Mailbox><t:Name>").append(esc(u.getName())).append("</t:Name><t:EmailAddress>")
                        .append(esc(u.getName())).append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType>"
                                + "<t:MailboxType>Mailbox</t:MailboxType></t:Mailbox></t:Resolution>");
            out.append("</m:ResolutionSet>");
        } else {
            Matcher m = Pattern.compile("SmtpAddress>([^<]+)<").matcher(xml);
            File mailbox = new File(tenant, m.find() ? m.group(1) : login[0]);
            if (!mailbox.isDirectory() || "denied".equals(load(new File(mailbox, "user.properties")).getProperty("access")))
                out.append("Error\"><m:MessageText>The account does not have permission to impersonate the requested user."
                        + "</m:MessageText><m:ResponseCode>ErrorImpersonateUserDenied</m:ResponseCode>"
                        + "<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>");
            else
                out.append("Success\"><m:ResponseCode>NoError</m:ResponseCode><m:Folders><t:Folder><t:FolderId Id=\"")
                        .append(id(mailbox)).append("\" ChangeKey=\"1\"/><t:DisplayName>Inbox</t:DisplayName>"
                                + "<t:TotalCount>0</t:TotalCount><t:ChildFolderCount>0</t:ChildFolderCount>"
                                + "<t:UnreadCount>0</t:UnreadCount></t:Folder></m:Folders>");
        }
        out.append("</m:").append(op).append("ResponseMessage></m:ResponseMessages></m:").append(op)
                .append("Response></s:Body></s:Envelope>");
        send(ex, 200, "text/xml; charset=utf-8", out.toString());
    }

    // ---- files, ids ----

    private String id(File f) {
        String rel = data.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    /** The file an id names inside the data folder ("root": {@code root}), or null. */
    private File file(String id, File root) {
        if (id.equals("root"))
            return root;
        try {
            File f = new File(data, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8)).getCanonicalFile();
            return f.toPath().startsWith(data.getCanonicalFile().toPath()) && f.exists() ? f : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** {@code name} in {@code parent}, or "name (2)" ... when taken. */
    private static File unique(File parent, String name) {
        File f = new File(parent, name.replace('/', '_'));
        for (int n = 2; f.exists(); n++)
            f = new File(parent, name.replace('/', '_') + " (" + n + ")");
        return f;
    }

    private static String suffix(File f) {
        int dot = f.getName().lastIndexOf('.');
        return f.isDirectory() || dot < 0 ? "" : f.getName().substring(dot);
    }

    private static List<File> sorted(File[] files) {
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.removeIf(f -> f.getName().endsWith(".files") || f.getName().equals("user.properties"));
        Collections.sort(list);
        return list;
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile())
            try (InputStream in = new java.io.FileInputStream(f)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        return p;
    }

    private static JsonObject parse(byte[] json) {
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> out = new HashMap<>();
        if (s != null)
            for (String pair : s.split("&"))
                if (pair.contains("="))
                    out.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "application/json", "{\"error\":{\"code\":" + status + ",\"message\":\"" + message + "\"}}");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
