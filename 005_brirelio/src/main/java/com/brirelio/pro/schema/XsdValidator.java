package com.brirelio.pro.schema;

import com.brirelio.i18n.I18n;
import com.brirelio.pro.diagnostics.Severity;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates a SEPA XML file against a bundled XSD and collects <em>every</em>
 * schema error (the standard {@code javax.xml.validation} API collects them
 * through a {@link org.xml.sax.ErrorHandler} instead of stopping at the first
 * failure).
 *
 * <p>One {@link Schema} is compiled lazily per {@link SepaSchema} and cached
 * for the JVM lifetime; validations themselves always get a fresh
 * {@link Validator}. The schema factory and validators are hardened against
 * external entity access.
 */
public final class XsdValidator {
	/**
	 * EnumMap is not synchronized. Every access goes through the lock in compiledSchema.
	 */
	private static final Map<SepaSchema, Schema> SCHEMA_CACHE = new EnumMap<SepaSchema, Schema>(SepaSchema.class);

	/**
	 * Validates {@code xmlFile} against {@code schema} and returns all
	 * findings, possibly valid with no findings.
	 *
	 * @throws IOException if the file cannot be read.
	 * @throws IllegalStateException if the bundled schema cannot be compiled.
	 */
	public SchemaValidationResult validate(Path xmlFile, SepaSchema schema) throws IOException {
		if (xmlFile == null) {
			throw new IllegalArgumentException("xmlFile is required");
		}
		if (schema == null) {
			throw new IllegalArgumentException("schema is required");
		}
		CollectingErrorHandler handler = new CollectingErrorHandler();
		// A compiled Schema can be shared between threads, but a Validator cannot, so each call
		// gets its own.
		Validator validator = compiledSchema(schema).newValidator();
		secureValidator(validator);
		try {
			// The parser's own messages follow the running language.
			validator.setProperty("http://apache.org/xml/properties/locale", I18n.locale());
		} catch (SAXException e) {
			// A validator without this property keeps its own language.
		}
		validator.setErrorHandler(handler);
		try {
			validator.validate(new StreamSource(xmlFile.toFile()));
		} catch (SAXException e) {
			// A fatal error arrives here after fatalError has already recorded it, and
			// recordIfUnreported skips it by message. An IOException is not caught and propagates.
			handler.recordIfUnreported(e);
		}
		// getFileName is null for a root path, and the source name is then null.
		return new SchemaValidationResult(schema, xmlFile.getFileName() == null
				? null : xmlFile.getFileName().toString(), handler.findings);
	}

	private static Schema compiledSchema(SepaSchema schema) {
		// Compiling inside the lock means concurrent first calls compile a schema only once.
		// Lookups for other schemas wait meanwhile.
		synchronized (SCHEMA_CACHE) {
			Schema compiled = SCHEMA_CACHE.get(schema);
			if (compiled == null) {
				// A failed compile throws before put, so nothing is cached and the next call tries
				// again.
				compiled = compile(schema);
				SCHEMA_CACHE.put(schema, compiled);
			}
			return compiled;
		}
	}

	private static Schema compile(SepaSchema schema) {
		try (InputStream xsd = XsdValidator.class.getResourceAsStream(schema.getResourcePath())) {
			if (xsd == null) {
				throw new IllegalStateException(
						"Bundled schema resource not found: " + schema.getResourcePath());
			}
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// Bundled schemas are self-contained: forbid any external access.
			factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			factory.setResourceResolver(null);
			return factory.newSchema(new StreamSource(xsd));
		} catch (Exception e) {
			// The missing-resource exception above is caught here too and becomes the cause of
			// this one.
			throw new IllegalStateException(
					"Could not load the bundled " + schema.getLabel() + " schema", e);
		}
	}

	private static void secureValidator(Validator validator) {
		try {
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			validator.setResourceResolver(null);
		} catch (SAXException e) {
			// It throws instead of validating with default settings when the implementation
			// rejects these properties.
			throw new IllegalStateException("XML validator does not support secure configuration", e);
		}
	}

	/** Accumulates every finding; only fatal errors abort the parse. */
	private static final class CollectingErrorHandler implements ErrorHandler {
		private final List<SchemaFinding> findings = new ArrayList<SchemaFinding>();

		@Override
		public void warning(SAXParseException e) {
			add(Severity.WARNING, e);
		}

		@Override
		public void error(SAXParseException e) {
			add(Severity.ERROR, e);
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			add(Severity.ERROR, e);
			throw e; // aborts the parse, like the default handler
		}

		private void add(Severity severity, SAXParseException e) {
			findings.add(new SchemaFinding(severity,
					e.getMessage() == null ? ServiceText.t("schema.validationError") : e.getMessage(),
					e.getLineNumber() > 0 ? Integer.valueOf(e.getLineNumber()) : null,
					e.getColumnNumber() > 0 ? Integer.valueOf(e.getColumnNumber()) : null));
		}

		/**
		 * Some parsers report the first problems through the handler and then
		 * throw; some throw without notifying. The error is kept unless an
		 * identical finding was already collected.
		 */
		private void recordIfUnreported(SAXException e) {
			if (e instanceof SAXParseException) {
				SAXParseException pe = (SAXParseException) e;
				if (!alreadyReported(pe)) {
					add(Severity.ERROR, pe);
				}
			} else if (findings.isEmpty()) {
				findings.add(new SchemaFinding(Severity.ERROR,
						e.getMessage() == null ? ServiceText.t("schema.notParsable")
								: e.getMessage(),
						null, null));
			}
		}

		private boolean alreadyReported(SAXParseException e) {
			for (SchemaFinding f : findings) {
				// Matching is by message text only. A finding with the same message at another
				// position counts as already reported.
				if (f.getMessage().equals(e.getMessage())) {
					return true;
				}
			}
			return false;
		}
	}
}
