package standin.office365;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in, on 127.0.0.1 only, for the servers 006_code talks to (Exchange Online can't be reached
 * here):
 * <ul>
 * <li>the Microsoft token endpoint ({@code POST .../token}, refresh grant): grants a new bearer token,
 * whose {@code unique_name} is the name of the mailbox folder, for any refresh token it is given;</li>
 * <li>Exchange Web Services ({@code POST /EWS/Exchange.asmx}): FindFolder, FindItem, GetItem and
 * GetAttachment, answered from the mailbox folder for requests carrying a token it granted;</li>
 * <li>the activation URLs ({@code /activation-tool/...}): always refused (HTTP 403).</li>
 * </ul>
 * The mailbox folder holds one sub-folder per mail folder (nested as wanted), each with an optional
 * {@code folder.properties} ({@code FolderClass=IPF.Note}, the default, IPF.Appointment, IPF.Task,
 * IPF.Contact, IPF.StickyNote) and one {@code <name>.properties} per item: {@code ItemClass}
 * (IPM.Note, IPM.Appointment, IPM.Task, IPM.Contact, IPM.StickyNote, IPM.DistList,
 * IPM.Schedule.Meeting.Request/.Resp.Pos/.Canceled) and EWS element names as keys (Subject, Body,
 * From, ToRecipients, DateTimeReceived, Start, End, StartDate, DueDate, DisplayName, GivenName ...).
 * Address lists and Categories are comma-separated; {@code Key.Entry=value} and
 * {@code Key.Entry.Field=value} fill indexed properties (EmailAddresses.EmailAddress1,
 * PhoneNumbers.MobilePhone, PhysicalAddresses.Business.City). Files in {@code <name>.files/} are the
 * item's attachments.
 */
public final class Office365StandIn {
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final Set<String> ADDRESS = Set.of("From", "Sender", "Organizer");
    private static final Set<String> ADDRESS_LISTS = Set.of("ToRecipients", "CcRecipients", "BccRecipients",
            "RequiredAttendees", "OptionalAttendees");
    private static final Set<String> STRING_LISTS = Set.of("Categories", "Companies");

    private final File mailbox;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private Office365StandIn(File mailbox) {
        this.mailbox = mailbox.getAbsoluteFile();
    }

    /** Serves {@code mailbox} on 127.0.0.1:{@code port} (0 picks a free port; read it from getAddress()). */
    public static HttpServer start(File mailbox, int port) throws IOException {
        Office365StandIn standIn = new Office365StandIn(mailbox);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return server;
    }

    /** {@code args[0]}: the mailbox folder; {@code args[1]}: the port, default 8090. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("-Doffice365.ews.url=" + base + "/EWS/Exchange.asmx -Doffice365.token.url=" + base
                + "/common/oauth2/v2.0/token -Dactivation.server=" + base);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/activation-tool/")) {
            send(exchange, 403, "text/plain", "activation refused");
        } else if (path.endsWith("/token") && exchange.getRequestMethod().equals("POST")) {
            token(exchange, new String(body, StandardCharsets.UTF_8));
        } else if (path.equalsIgnoreCase("/EWS/Exchange.asmx")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))
                send(exchange, 401, "text/plain", "no valid bearer token");
            else
                send(exchange, 200, "text/xml; charset=utf-8", ews(body));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void token(HttpExchange exchange, String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&"))
            if (pair.contains("="))
                params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        String refresh = params.get("refresh_token");
        if (!"refresh_token".equals(params.get("grant_type")) || refresh == null || refresh.isBlank()) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String access = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"unique_name\":\"" + mailbox.getName() + "\",\"iat\":" + now + ",\"exp\":"
                        + (now + 3600) + "}").getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(random.generateSeed(16));
        tokens.add(access);
        send(exchange, 200, "application/json", "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\""
                + access + "\",\"refresh_token\":\"" + b64.encodeToString(random.generateSeed(16)) + "\"}");
    }

    // ---- EWS ----

    private String ews(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = first(doc.getDocumentElement(), "Body");
        Element op = null;
        for (org.w3c.dom.Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e)
                op = e;
        String name = op.getLocalName();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><t:ServerVersionInfo xmlns:t=\"" + T
                + "\" MajorVersion=\"15\" MinorVersion=\"1\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\""
                + " Version=\"V2017_07_11\"/></s:Header><s:Body><m:" + name + "Response xmlns:m=\"" + M
                + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>");
        switch (name) {
            case "FindFolder" -> findFolder(op, out);
            case "FindItem" -> findItem(op, out);
            case "GetItem" -> getItem(op, out);
            case "GetAttachment" -> getAttachment(op, out);
            default -> error(out, name, "ErrorInvalidRequest", "operation not served by the stand-in");
        }
        return out.append("</m:ResponseMessages></m:").append(name).append("Response></s:Body></s:Envelope>").toString();
    }

    private void findFolder(Element op, StringBuilder out) {
        File parent = folder(first(op, "ParentFolderIds"));
        boolean deep = "Deep".equals(op.getAttribute("Traversal"));
        List<File> folders = new ArrayList<>();
        collectFolders(parent, deep, folders);
        out.append("<m:FindFolderResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>");
        List<File> page = page(op, folders, out);
        out.append("<t:Folders>");
        for (File f : page) {
            Properties p = load(new File(f, "folder.properties"));
            out.append("<t:Folder><t:FolderId Id=\"").append(id(f)).append("\"/><t:ParentFolderId Id=\"")
                    .append(id(f.getParentFile())).append("\"/><t:FolderClass>")
                    .append(esc(p.getProperty("FolderClass", "IPF.Note"))).append("</t:FolderClass><t:DisplayName>")
                    .append(esc(f.getName())).append("</t:DisplayName><t:TotalCount>").append(items(f).size())
                    .append("</t:TotalCount><t:ChildFolderCount>").append(subFolders(f).size())
                    .append("</t:ChildFolderCount><t:UnreadCount>0</t:UnreadCount></t:Folder>");
        }
        out.append("</t:Folders></m:RootFolder></m:FindFolderResponseMessage>");
    }

    private void findItem(Element op, StringBuilder out) {
        File folder = folder(first(op, "ParentFolderIds"));
        out.append("<m:FindItemResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>");
        List<File> page = page(op, items(folder), out);
        out.append("<t:Items>");
        for (File f : page)
            item(f, false, out);
        out.append("</t:Items></m:RootFolder></m:FindItemResponseMessage>");
    }

    private void getItem(Element op, StringBuilder out) {
        NodeList ids = first(op, "ItemIds").getElementsByTagNameNS(T, "ItemId");
        for (int i = 0; i < ids.getLength(); i++) {
            File f = file(((Element) ids.item(i)).getAttribute("Id"));
            if (f == null || !f.isFile() || !f.getName().endsWith(".properties")) {
                error(out, "GetItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            out.append("<m:GetItemResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode><m:Items>");
            item(f, true, out);
            out.append("</m:Items></m:GetItemResponseMessage>");
        }
    }

    private void getAttachment(Element op, StringBuilder out) throws IOException {
        NodeList ids = first(op, "AttachmentIds").getElementsByTagNameNS(T, "AttachmentId");
        for (int i = 0; i < ids.getLength(); i++) {
            String id = ((Element) ids.item(i)).getAttribute("Id");
            File f = file(id);
            if (f == null || !f.isFile() || !f.getParentFile().getName().endsWith(".files")) {
                error(out, "GetAttachment", "ErrorInvalidAttachmentId", "The attachment was not found.");
                continue;
            }
            out.append("<m:GetAttachmentResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
                    + "<m:Attachments>");
            attachment(f, true, out);
            out.append("</m:Attachments></m:GetAttachmentResponseMessage>");
        }
    }

    /** Writes an item: all of its properties, the body and attachment contents only when full. */
    private void item(File f, boolean full, StringBuilder out) {
        Properties p = load(f);
        String itemClass = p.getProperty("ItemClass", "IPM.Note");
        String element = itemClass.startsWith("IPM.Appointment") ? "CalendarItem"
                : itemClass.startsWith("IPM.Task") ? "Task"
                : itemClass.startsWith("IPM.Contact") ? "Contact"
                : itemClass.startsWith("IPM.DistList") ? "DistributionList"
                : itemClass.startsWith("IPM.Schedule.Meeting.Request") ? "MeetingRequest"
                : itemClass.startsWith("IPM.Schedule.Meeting.Resp") ? "MeetingResponse"
                : itemClass.startsWith("IPM.Schedule.Meeting.Canceled") ? "MeetingCancellation"
                : itemClass.startsWith("IPM.Note") || itemClass.startsWith("IPM.StickyNote") ? "Message" : "Item";
        File[] files = attachments(f);
        // a server always has these; the data file may give other values
        Map<String, String> props = new TreeMap<>(Map.of("ItemClass", itemClass, "Body", "", "Importance", "Normal",
                "Sensitivity", "Normal", "ReminderIsSet", "false", "HasAttachments", String.valueOf(files.length > 0)));
        if (element.equals("CalendarItem"))
            props.put("IsAllDayEvent", "false");
        if (element.equals("Task")) {
            props.put("PercentComplete", "0");
            props.put("Status", "NotStarted");
            props.put("DelegationState", "NoMatch");
            props.put("ActualWork", "0");
        }
        for (String key : p.stringPropertyNames())
            props.put(key, p.getProperty(key));
        out.append("<t:").append(element).append("><t:ItemId Id=\"").append(id(f)).append("\" ChangeKey=\"")
                .append(f.lastModified()).append("\"/><t:ParentFolderId Id=\"").append(id(f.getParentFile())).append("\"/>");
        Map<String, Map<String, Map<String, String>>> indexed = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : props.entrySet()) {
            String key = e.getKey(), value = e.getValue();
            if (key.contains(".")) {
                String[] k = key.split("\\.", 3);
                indexed.computeIfAbsent(k[0], x -> new LinkedHashMap<>()).computeIfAbsent(k[1], x -> new LinkedHashMap<>())
                        .put(k.length > 2 ? k[2] : "", value);
            } else if (key.equals("Body")) {
                if (full)
                    out.append("<t:Body BodyType=\"Text\">").append(esc(value)).append("</t:Body>");
            } else if (ADDRESS.contains(key)) {
                out.append("<t:").append(key).append(">").append(mailbox(value)).append("</t:").append(key).append(">");
            } else if (ADDRESS_LISTS.contains(key)) {
                out.append("<t:").append(key).append(">");
                for (String a : value.split(","))
                    if (!a.isBlank())
                        out.append(key.endsWith("Attendees") ? "<t:Attendee>" + mailbox(a) + "</t:Attendee>" : mailbox(a));
                out.append("</t:").append(key).append(">");
            } else if (STRING_LISTS.contains(key)) {
                out.append("<t:").append(key).append(">");
                for (String s : value.split(","))
                    out.append("<t:String>").append(esc(s.trim())).append("</t:String>");
                out.append("</t:").append(key).append(">");
            } else {
                out.append("<t:").append(key).append(">").append(esc(value)).append("</t:").append(key).append(">");
            }
        }
        indexed.forEach((key, entries) -> {
            out.append("<t:").append(key).append(">");
            entries.forEach((entry, fields) -> {
                out.append("<t:Entry Key=\"").append(esc(entry)).append("\">");
                fields.forEach((field, v) -> out.append(field.isEmpty() ? esc(v)
                        : "<t:" + field + ">" + esc(v) + "</t:" + field + ">"));
                out.append("</t:Entry>");
            });
            out.append("</t:").append(key).append(">");
        });
        if (files.length > 0) {
            out.append("<t:Attachments>");
            for (File a : files)
                attachment(a, false, out);
            out.append("</t:Attachments>");
        }
        out.append("</t:").append(element).append(">");
    }

    private void attachment(File a, boolean content, StringBuilder out) {
        String type = null;
        try {
            type = Files.probeContentType(a.toPath());
            out.append("<t:FileAttachment><t:AttachmentId Id=\"").append(id(a)).append("\"/><t:Name>")
                    .append(esc(a.getName())).append("</t:Name><t:ContentType>")
                    .append(type == null ? "application/octet-stream" : type).append("</t:ContentType><t:Size>")
                    .append(a.length()).append("</t:Size>");
            if (content)
                out.append("<t:Content>").append(Base64.getEncoder().encodeToString(Files.readAllBytes(a.toPath())))
                        .append("</t:Content>");
            out.append("</t:FileAttachment>");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Name &lt;address&gt;" or "address" as an EWS Mailbox element. */
    private static String mailbox(String value) {
        String v = value.trim(), name = v, address = v;
        if (v.contains("<") && v.endsWith(">")) {
            name = v.substring(0, v.indexOf('<')).trim();
            address = v.substring(v.indexOf('<') + 1, v.length() - 1).trim();
        }
        return "<t:Mailbox><t:Name>" + esc(name) + "</t:Name><t:EmailAddress>" + esc(address)
                + "</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>";
    }

    /** Applies the view's Offset and MaxEntriesReturned, and opens the RootFolder element. */
    private static List<File> page(Element op, List<File> all, StringBuilder out) {
        Element view = null;
        for (String v : new String[] { "IndexedPageFolderView", "IndexedPageItemView" })
            if (view == null)
                view = first(op, v);
        int offset = view == null || view.getAttribute("Offset").isEmpty() ? 0 : Integer.parseInt(view.getAttribute("Offset"));
        int max = view == null || view.getAttribute("MaxEntriesReturned").isEmpty() ? Integer.MAX_VALUE
                : Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
        int from = Math.min(offset, all.size()), to = (int) Math.min(all.size(), (long) from + max);
        boolean last = to == all.size();
        out.append("<m:RootFolder TotalItemsInView=\"").append(all.size()).append("\" IncludesLastItemInRange=\"")
                .append(last).append("\"").append(last ? "" : " IndexedPagingOffset=\"" + to + "\"").append(">");
        return all.subList(from, to);
    }

    private File folder(Element parentIds) {
        Element id = first(parentIds, "FolderId");
        File f = id == null ? mailbox : file(id.getAttribute("Id"));
        return f == null ? mailbox : f;
    }

    private void collectFolders(File parent, boolean deep, List<File> into) {
        for (File f : subFolders(parent)) {
            into.add(f);
            if (deep)
                collectFolders(f, true, into);
        }
    }

    private static List<File> subFolders(File folder) {
        return sorted(folder.listFiles(f -> f.isDirectory() && !f.getName().endsWith(".files")));
    }

    private static List<File> items(File folder) {
        return sorted(folder.listFiles(f -> f.isFile() && f.getName().endsWith(".properties")
                && !f.getName().equals("folder.properties")));
    }

    private static File[] attachments(File item) {
        File dir = new File(item.getParentFile(), item.getName().replaceFirst("\\.properties$", ".files"));
        File[] files = dir.listFiles(File::isFile);
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static List<File> sorted(File[] files) {
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    private String id(File f) {
        String rel = mailbox.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().encodeToString(("/" + rel).getBytes(StandardCharsets.UTF_8));
    }

    /** The file an id names, or null when it names none inside the mailbox. */
    private File file(String id) {
        try {
            String rel = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            File f = new File(mailbox, rel).getCanonicalFile();
            return f.toPath().startsWith(mailbox.getCanonicalFile().toPath()) && f.exists() ? f : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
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

    private static void error(StringBuilder out, String op, String code, String text) {
        out.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>").append(esc(text))
                .append("</m:MessageText><m:ResponseCode>").append(code)
                .append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:").append(op)
                .append("ResponseMessage>");
    }

    private static Element first(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
