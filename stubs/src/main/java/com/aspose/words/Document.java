// Stand-in for the word-processing library com.aspose.words, written from the project's callers.
// HTML and MHTML go to PDF through openhtmltopdf (the page parsed with jsoup), to RTF through the
// JDK's RTFEditorKit; MHTML is unpacked with jakarta.mail.
package com.aspose.words;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

/** A document loaded from an HTML or MHTML page. */
public class Document {

    private final org.jsoup.nodes.Document html;
    private final String baseUri;

    /** Loads an HTML page. */
    public Document(InputStream stream) throws Exception {
        this(stream, new LoadOptions());
    }

    public Document(InputStream stream, LoadOptions loadOptions) throws Exception {
        baseUri = "";
        html = loadOptions.getLoadFormat() == LoadFormat.MHTML ? mhtml(stream) : Jsoup.parse(stream, null, baseUri);
    }

    /** Loads a file: .mht and .mhtml as MHTML, any other as HTML. */
    public Document(String fileName) throws Exception {
        File file = new File(fileName);
        baseUri = file.getAbsoluteFile().getParentFile().toURI().toString();
        try (InputStream in = new FileInputStream(file)) {
            html = fileName.toLowerCase().matches(".*\\.mht(ml)?") ? mhtml(in) : Jsoup.parse(in, null, baseUri);
        }
    }

    /** The HTML part of a MIME message; pictures in the other parts become data URIs in it. */
    private static org.jsoup.nodes.Document mhtml(InputStream stream) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), stream);
        Map<String, String> resources = new HashMap<>();
        Part page = collect(message, resources);
        org.jsoup.nodes.Document doc = Jsoup.parse(page == null ? "" : (String) page.getContent());
        for (org.jsoup.nodes.Element element : doc.select("[src]")) {
            String src = element.attr("src");
            String data = resources.get(src.startsWith("cid:") ? "<" + src.substring(4) + ">" : src);
            if (data != null) {
                element.attr("src", data);
            }
        }
        return doc;
    }

    private static Part collect(Part part, Map<String, String> resources) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            Part page = null;
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = collect(multipart.getBodyPart(i), resources);
                if (page == null) {
                    page = found;
                }
            }
            return page;
        }
        if (part.isMimeType("text/html")) {
            return part;
        }
        if (part instanceof BodyPart body) {
            String data = "data:" + body.getContentType().split(";")[0].trim() + ";base64,"
                    + Base64.getEncoder().encodeToString(body.getInputStream().readAllBytes());
            String[] id = body.getHeader("Content-ID");
            String[] location = body.getHeader("Content-Location");
            if (id != null) {
                resources.put(id[0].trim(), data);
            }
            if (location != null) {
                resources.put(location[0].trim(), data);
            }
        }
        return null;
    }

    /** Writes the document as PDF (SaveFormat.PDF) or RTF (SaveFormat.RTF). */
    public void save(String fileName, int saveFormat) throws Exception {
        try (OutputStream out = new FileOutputStream(fileName)) {
            if (saveFormat == SaveFormat.PDF) {
                PdfRendererBuilder builder = new PdfRendererBuilder();
                builder.withW3cDocument(new W3CDom().fromJsoup(html), baseUri);
                builder.toStream(out);
                builder.run();
            } else if (saveFormat == SaveFormat.RTF) {
                HTMLEditorKit htmlKit = new HTMLEditorKit();
                HTMLDocument styled = (HTMLDocument) htmlKit.createDefaultDocument();
                styled.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
                htmlKit.read(new StringReader(html.html()), styled, 0);
                // The RTF writer sees only top-level paragraphs, so the text is copied paragraph
                // by paragraph into a flat document, keeping bold, italic, font and size.
                DefaultStyledDocument flat = new DefaultStyledDocument();
                ElementIterator elements = new ElementIterator(styled);
                for (Element e = elements.first(); e != null; e = elements.next()) {
                    if (e.isLeaf()) {
                        java.awt.Font font = styled.getFont(e.getAttributes());
                        SimpleAttributeSet attributes = new SimpleAttributeSet();
                        StyleConstants.setFontFamily(attributes, font.getFamily());
                        StyleConstants.setFontSize(attributes, font.getSize());
                        StyleConstants.setBold(attributes, font.isBold());
                        StyleConstants.setItalic(attributes, font.isItalic());
                        flat.insertString(flat.getLength(),
                                styled.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()), attributes);
                    }
                }
                new RTFEditorKit().write(out, flat, 0, flat.getLength());
            } else {
                throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
            }
        }
    }

    /** Nothing to tidy: the stand-in keeps no unused styles or lists. */
    public void cleanup() {
    }
}
