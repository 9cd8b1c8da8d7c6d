// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A mail message over angus-mail (jakarta.mail): EML as MIME; HTML and MHTML rendered here;
// ".msg" is written as the same MIME text (no served package writes Outlook .msg files).
package com.aspose.email;

import jakarta.mail.BodyPart;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;

public class MailMessage {
    static final Session SESSION = Session.getInstance(new Properties());

    final MimeMessage mime;

    MailMessage(MimeMessage mime) {
        this.mime = mime;
    }

    /** A MIME message that keeps its Message-ID when it is re-saved after a change. */
    static final class Mime extends MimeMessage {
        Mime() {
            super(SESSION);
        }

        Mime(InputStream in) throws MessagingException {
            super(SESSION, in);
        }

        @Override
        protected void updateMessageID() throws MessagingException {
            if (getHeader("Message-ID") == null)
                super.updateMessageID();
        }
    }

    static MailMessage parse(byte[] bytes) {
        try {
            return new MailMessage(new Mime(new ByteArrayInputStream(bytes)));
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MailMessage load(String path) {
        try {
            return parse(Files.readAllBytes(Path.of(path)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    MailMessage copy() {
        return parse(bytes());
    }

    byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mime.writeTo(out);
        } catch (IOException | MessagingException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public AttachmentCollection getAttachments() {
        return new AttachmentCollection(this);
    }

    public Date getDate() {
        try {
            return mime.getSentDate();
        } catch (MessagingException e) {
            return null;
        }
    }

    String getSubject() {
        try {
            return mime.getSubject();
        } catch (MessagingException e) {
            return null;
        }
    }

    public MailAddress getFrom() {
        MailAddressCollection from = addresses(null);
        return from.isEmpty() ? null : from.get(0);
    }

    public MailAddressCollection getTo() {
        return addresses(RecipientType.TO);
    }

    public MailAddressCollection getCC() {
        return addresses(RecipientType.CC);
    }

    public MailAddressCollection getBcc() {
        return addresses(RecipientType.BCC);
    }

    /** The sender line for type null, else the recipients of that type. */
    MailAddressCollection addresses(RecipientType type) {
        MailAddressCollection list = new MailAddressCollection();
        try {
            jakarta.mail.Address[] all = type == null ? mime.getFrom() : mime.getRecipients(type);
            if (all != null)
                for (jakarta.mail.Address a : all)
                    if (a instanceof InternetAddress ia)
                        list.add(new MailAddress(ia));
        } catch (MessagingException e) {
            // an unreadable address line counts as empty
        }
        return list;
    }

    /** The plain-text body; an HTML-only message gives the text of its HTML. */
    public String getBody() {
        String text = findText(mime, "text/plain");
        if (text != null)
            return text;
        String html = findText(mime, "text/html");
        return html == null ? "" : Jsoup.parse(html).text();
    }

    private static String findText(Part part, String type) {
        try {
            if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()))
                return null;
            if (part.isMimeType(type)) {
                Object content = part.getContent();
                return content instanceof String s ? s : new String(part.getInputStream().readAllBytes());
            }
            if (part.isMimeType("multipart/*")) {
                Multipart mp = (Multipart) part.getContent();
                for (int i = 0; i < mp.getCount(); i++) {
                    String found = findText(mp.getBodyPart(i), type);
                    if (found != null)
                        return found;
                }
            }
        } catch (IOException | MessagingException e) {
            // an unreadable part holds no text
        }
        return null;
    }

    /** Parts carrying a Content-ID (inline images), by that id without angle brackets. */
    private static void inlineParts(Part part, Map<String, BodyPart> found) throws IOException, MessagingException {
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart bp = mp.getBodyPart(i);
                String[] id = bp.getHeader("Content-ID");
                if (id != null)
                    found.put(id[0].replaceAll("[<>\\s]", ""), bp);
                else
                    inlineParts(bp, found);
            }
        }
    }

    /** The message as one HTML page: a header block, then the body. */
    private String html() {
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(Entities.escape(nz(getSubject()))).append("</title></head>\n<body>\n<table>\n");
        row(h, "From", getFrom() == null ? "" : getFrom().toString());
        row(h, "Sent", getDate() == null ? "" : getDate().toString());
        row(h, "To", getTo().toString());
        if (!getCC().isEmpty())
            row(h, "Cc", getCC().toString());
        row(h, "Subject", nz(getSubject()));
        h.append("</table>\n<hr>\n");
        String html = findText(mime, "text/html");
        if (html != null)
            h.append(Jsoup.parse(html).body().html());
        else
            h.append("<pre>").append(Entities.escape(getBody())).append("</pre>");
        return h.append("\n</body></html>\n").toString();
    }

    private static void row(StringBuilder h, String name, String value) {
        h.append("<tr><th align=\"left\">").append(name).append(":</th><td>")
                .append(Entities.escape(value)).append("</td></tr>\n");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void save(String path, SaveOptions options) {
        try (OutputStream out = new FileOutputStream(path)) {
            save(out, options);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(OutputStream out, SaveOptions options) {
        try {
            Map<String, BodyPart> inline = new LinkedHashMap<>();
            switch (options.format) {
                case EML, MSG -> mime.writeTo(out);
                case HTML -> {
                    // a single file: inline images travel as data: URIs
                    inlineParts(mime, inline);
                    String page = html();
                    for (Map.Entry<String, BodyPart> e : inline.entrySet()) {
                        BodyPart bp = e.getValue();
                        String data = "data:" + bp.getContentType().replaceAll("(?s);.*", "").trim() + ";base64,"
                                + Base64.getEncoder().encodeToString(bp.getInputStream().readAllBytes());
                        page = page.replace("cid:" + e.getKey(), data);
                    }
                    out.write(page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                case MHTML -> {
                    // multipart/related: the HTML page first, then the parts it points to by cid:
                    inlineParts(mime, inline);
                    MimeMultipart related = new MimeMultipart("related");
                    MimeBodyPart page = new MimeBodyPart();
                    page.setText(html(), "UTF-8", "html");
                    related.addBodyPart(page);
                    for (BodyPart bp : inline.values()) {
                        ByteArrayOutputStream copy = new ByteArrayOutputStream();
                        bp.writeTo(copy);
                        related.addBodyPart(new MimeBodyPart(new ByteArrayInputStream(copy.toByteArray())));
                    }
                    Mime m = new Mime();
                    m.setSubject(getSubject(), "UTF-8");
                    m.setSentDate(getDate());
                    m.setContent(related);
                    m.saveChanges();
                    m.writeTo(out);
                }
            }
        } catch (IOException | MessagingException e) {
            throw new IllegalStateException(e);
        }
    }
}
