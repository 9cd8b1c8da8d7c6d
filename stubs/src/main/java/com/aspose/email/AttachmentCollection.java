// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// The attachments of a message; clear() takes them out of its MIME tree.
package com.aspose.email;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;

import java.io.IOException;

public class AttachmentCollection {
    private final MailMessage message;

    AttachmentCollection(MailMessage message) {
        this.message = message;
    }

    public void clear() {
        try {
            if (strip(message.mime))
                message.mime.saveChanges();
        } catch (IOException | MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean strip(Part part) throws IOException, MessagingException {
        if (!part.isMimeType("multipart/*"))
            return false;
        Multipart mp = (Multipart) part.getContent();
        boolean changed = false;
        for (int i = mp.getCount() - 1; i >= 0; i--) {
            BodyPart bp = mp.getBodyPart(i);
            if (Part.ATTACHMENT.equalsIgnoreCase(bp.getDisposition())
                    || (bp.getFileName() != null && !Part.INLINE.equalsIgnoreCase(bp.getDisposition()))) {
                mp.removeBodyPart(i);
                changed = true;
            } else if (strip(bp)) {
                changed = true;
            }
        }
        if (changed)
            part.setContent(mp);
        return changed;
    }
}
