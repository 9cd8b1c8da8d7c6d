// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A message as a mail store keeps it: a MIME message (angus-mail) with its message class and, for
// appointments, contacts, tasks and distribution lists read from a PST, that item.
package com.aspose.email;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MailDateFormat;

import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.stream.Collectors;

public class MapiMessage implements IMapiMessageItem {
    final MailMessage mail;
    final String messageClass;
    private final IMapiMessageItem item;
    private final Date deliveryTime;

    MapiMessage(MailMessage mail, String messageClass, IMapiMessageItem item, Date deliveryTime) {
        this.mail = mail;
        this.messageClass = messageClass;
        this.item = item == null ? this : item;
        this.deliveryTime = deliveryTime;
    }

    public static MapiMessage fromMailMessage(MailMessage message) {
        return new MapiMessage(message.copy(), "IPM.Note", null, null);
    }

    public static MapiMessage fromMailMessage(MailMessage message, MapiConversionOptions options) {
        return fromMailMessage(message);
    }

    public MailMessage toMailMessage(MailConversionOptions options) {
        return mail.copy();
    }

    /** The appointment, contact, task or distribution list this message holds; else the message. */
    public IMapiMessageItem toMapiMessageItem() {
        return item;
    }

    public AttachmentCollection getAttachments() {
        return mail.getAttachments();
    }

    public String getSubject() {
        return mail.getSubject();
    }

    public String getBody() {
        return mail.getBody();
    }

    public String getSenderEmailAddress() {
        MailAddress from = mail.getFrom();
        return from == null ? null : from.getAddress();
    }

    public String getDisplayTo() {
        return display(RecipientType.TO);
    }

    public String getDisplayBcc() {
        return display(RecipientType.BCC);
    }

    private String display(RecipientType type) {
        return mail.addresses(type).stream().map(MailAddress::getDisplayName).collect(Collectors.joining("; "));
    }

    /** When the message arrived: the store's time, else the newest Received line, else the Date line. */
    public Date getDeliveryTime() {
        if (deliveryTime != null)
            return deliveryTime;
        try {
            String received = mail.mime.getHeader("Received", null);
            if (received != null && received.lastIndexOf(';') >= 0)
                return new MailDateFormat().parse(received.substring(received.lastIndexOf(';') + 1).trim());
        } catch (jakarta.mail.MessagingException | ParseException e) {
            // fall back to the Date line
        }
        return mail.getDate();
    }

    public void save(String path, SaveOptions options) {
        mail.save(path, options);
    }

    public void save(OutputStream out, SaveOptions options) {
        mail.save(out, options);
    }
}
