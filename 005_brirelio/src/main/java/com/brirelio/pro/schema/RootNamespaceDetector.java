package com.brirelio.pro.schema;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Determines the namespace URI of an XML file's root element by streaming the
 * file with {@code javax.xml.stream}: event parsing stops at the first start
 * element, so the whole file is never loaded into memory.
 *
 * <p>The stream reader is hardened against XML external entities (XXE): DTD
 * support and external entity resolution are disabled.
 */
public final class RootNamespaceDetector {

	/**
	 * @return the namespace URI of the root element, or {@code null} if the
	 *         root element is not namespace-qualified.
	 * @throws XMLStreamException if no well-formed root element can be found.
	 * @throws IOException if the file cannot be read.
	 */
	public String detect(Path xmlFile) throws XMLStreamException, IOException {
		if (xmlFile == null) {
			throw new IllegalArgumentException("xmlFile is required");
		}
		// A new factory is made per call. Both properties must be set before the reader is created
		// to take effect.
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try (InputStream in = Files.newInputStream(xmlFile)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				while (reader.hasNext()) {
					// Prolog events such as the declaration, comments and processing instructions
					// are skipped. It returns at the first element, so only the head of the file
					// is read.
					if (reader.next() == XMLStreamConstants.START_ELEMENT) {
						return reader.getNamespaceURI();
					}
				}
			} finally {
				closeQuietly(reader);
			}
		}
		// Reached when the event stream ends without any start element.
		throw new XMLStreamException("The file contains no XML root element");
	}

	/** Human-readable line/column for a stream exception, when the parser knows it. */
	public static String locationDetail(XMLStreamException e) {
		// A line or column of 0 or less counts as unknown. With no known line it returns null, and
		// a column is never shown on its own.
		if (e.getLocation() != null && e.getLocation().getLineNumber() > 0) {
			String line = String.valueOf(e.getLocation().getLineNumber());
			if (e.getLocation().getColumnNumber() > 0) {
				return ServiceText.t("schema.location.lineColumn",
						line, String.valueOf(e.getLocation().getColumnNumber()));
			}
			return ServiceText.t("schema.location.line", line);
		}
		return null;
	}

	private static void closeQuietly(XMLStreamReader reader) {
		try {
			reader.close();
		} catch (XMLStreamException ignored) {
			// best-effort cleanup only
		}
	}
}
