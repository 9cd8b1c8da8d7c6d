// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A mail store file. A real PST/OST is read with java-libpst. No served package writes PST, so
// create() makes a plain stand-in container instead, under the name it is given: an uncompressed tar
// archive (any archive tool opens it) with one directory per folder and one .eml file per message,
// written as messages are added. fromFile() opens such a container again, to add to it, as well as
// a real PST.
package com.aspose.email;

import com.pff.PSTAppointment;
import com.pff.PSTAttachment;
import com.pff.PSTContact;
import com.pff.PSTDistList;
import com.pff.PSTException;
import com.pff.PSTFile;
import com.pff.PSTMessage;
import com.pff.PSTObject;
import com.pff.PSTRecipient;
import com.pff.PSTTask;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarFile;

public class PersonalStorage {
    private final Path path;
    private final PSTFile pst;
    private final FolderInfo root;
    private TarArchiveOutputStream out;

    private PersonalStorage(Path path, PSTFile pst) throws IOException, PSTException {
        this.path = path;
        this.pst = pst;
        this.root = pst == null ? new FolderInfo(this, "", null) : new FolderInfo(this, "", pst.getRootFolder());
    }

    public static PersonalStorage create(String path, int version) {
        try {
            Files.deleteIfExists(Path.of(path));
            return new PersonalStorage(Path.of(path), null);
        } catch (IOException | PSTException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PersonalStorage fromFile(String path, boolean writable) {
        try {
            byte[] head = new byte[4];
            try (InputStream in = Files.newInputStream(Path.of(path))) {
                in.readNBytes(head, 0, 4);
            }
            if (new String(head, java.nio.charset.StandardCharsets.ISO_8859_1).equals("!BDN"))
                return new PersonalStorage(Path.of(path), new PSTFile(path));
            PersonalStorage store = new PersonalStorage(Path.of(path), null);
            try (TarFile tar = new TarFile(Path.of(path), "UTF-8")) {
                for (TarArchiveEntry e : tar.getEntries()) {
                    String[] names = e.getName().split("/");
                    FolderInfo folder = store.root;
                    String prefix = "";
                    for (int i = 0; i < names.length - (e.isDirectory() ? 0 : 1); i++) {
                        String folderPath = prefix += names[i] + "/";
                        folder = folder.subFolders.computeIfAbsent(names[i], n -> new FolderInfo(store, folderPath, null));
                    }
                    if (!e.isDirectory())
                        folder.messageCount++;
                }
            }
            return store;
        } catch (IOException | PSTException e) {
            throw new IllegalStateException(e);
        }
    }

    public FolderInfo getRootFolder() {
        return root;
    }

    void write(String name, byte[] data) {
        if (pst != null)
            throw new UnsupportedOperationException("a real PST file is opened for reading only");
        try {
            if (out == null) {
                if (Files.exists(path)) {
                    // drop the end-of-archive blocks, to append after the last entry
                    long end = 0;
                    try (TarFile tar = new TarFile(path, "UTF-8")) {
                        for (TarArchiveEntry e : tar.getEntries())
                            end = Math.max(end, e.getDataOffset() + (e.getSize() + 511) / 512 * 512);
                    }
                    try (FileChannel ch = FileChannel.open(path, StandardOpenOption.WRITE)) {
                        ch.truncate(end);
                    }
                }
                out = new TarArchiveOutputStream(Files.newOutputStream(path, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND), "UTF-8");
                out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            }
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setSize(data == null ? 0 : data.length);
            out.putArchiveEntry(entry);
            if (data != null)
                out.write(data);
            out.closeArchiveEntry();
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public MapiMessage extractMessage(MessageInfo info) {
        try {
            if (pst != null)
                return fromPst(PSTObject.detectAndLoadPSTObject(pst, info.descriptorId));
            try (TarFile tar = new TarFile(path, "UTF-8")) {
                for (TarArchiveEntry e : tar.getEntries())
                    if (e.getName().equals(info.entryName))
                        try (InputStream in = tar.getInputStream(e)) {
                            return new MapiMessage(MailMessage.parse(in.readAllBytes()), "IPM.Note", null, null);
                        }
            }
            throw new IllegalArgumentException("no message " + info.entryName);
        } catch (IOException | PSTException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PST item as a MIME message, with the appointment, contact, task or list it holds. */
    private static MapiMessage fromPst(PSTObject object) throws IOException, PSTException {
        PSTMessage p = (PSTMessage) object;
        try {
            MailMessage.Mime m = new MailMessage.Mime();
            m.setSubject(p.getSubject(), "UTF-8");
            if (!p.getSenderEmailAddress().isEmpty())
                m.setFrom(new InternetAddress(p.getSenderEmailAddress(), p.getSenderName(), "UTF-8"));
            for (int i = 0; i < p.getNumberOfRecipients(); i++) {
                PSTRecipient r = p.getRecipient(i);
                // MAPI recipient types: 1 To, 2 Cc, 3 Bcc
                RecipientType type = r.getRecipientType() == 2 ? RecipientType.CC
                        : r.getRecipientType() == 3 ? RecipientType.BCC : RecipientType.TO;
                m.addRecipient(type, new InternetAddress(r.getEmailAddress(), r.getDisplayName(), "UTF-8"));
            }
            m.setSentDate(p.getClientSubmitTime());
            MimeMultipart mixed = new MimeMultipart();
            MimeMultipart alternative = new MimeMultipart("alternative");
            MimeBodyPart text = new MimeBodyPart();
            text.setText(p.getBody(), "UTF-8");
            alternative.addBodyPart(text);
            if (!p.getBodyHTML().isEmpty()) {
                MimeBodyPart html = new MimeBodyPart();
                html.setText(p.getBodyHTML(), "UTF-8", "html");
                alternative.addBodyPart(html);
            }
            MimeBodyPart body = new MimeBodyPart();
            body.setContent(alternative);
            mixed.addBodyPart(body);
            for (int i = 0; i < p.getNumberOfAttachments(); i++) {
                PSTAttachment a = p.getAttachment(i);
                InputStream in = a.getFileInputStream();
                if (in == null)
                    continue; // an embedded item, not a file
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new jakarta.activation.DataHandler(new ByteArrayDataSource(in.readAllBytes(),
                        a.getMimeTag().isEmpty() ? "application/octet-stream" : a.getMimeTag())));
                part.setFileName(a.getLongFilename().isEmpty() ? a.getFilename() : a.getLongFilename());
                if (!a.getContentId().isEmpty())
                    part.setContentID("<" + a.getContentId() + ">");
                mixed.addBodyPart(part);
            }
            m.setContent(mixed);
            m.saveChanges();
            IMapiMessageItem item = switch (p) {
                case PSTAppointment a -> new MapiCalendar(a.getSubject(), a.getStartTime(), a.getEndTime());
                case PSTContact c -> new MapiContact(c.getDisplayName(), c.getCompanyName(),
                        c.getEmail1EmailAddress(), c.getEmail2EmailAddress(), c.getEmail3EmailAddress());
                case PSTTask t -> new MapiTask(t.getSubject(), t.getTaskStartDate(), t.getTaskDueDate());
                case PSTDistList d -> new MapiDistributionList(d.getDisplayName().isEmpty() ? d.getSubject() : d.getDisplayName());
                default -> null;
            };
            return new MapiMessage(new MailMessage(m), p.getMessageClass(), item, p.getMessageDeliveryTime());
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void dispose() {
        try {
            if (out != null)
                out.close();
            out = null;
            if (pst != null)
                pst.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
