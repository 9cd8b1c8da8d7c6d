/*
 * Fixed set of bundled XSDs, each pairing a display label, a target namespace URI and the
 * classpath path of the schema file. Three static lookups turn a namespace URI, a credit-transfer
 * version or a direct-debit version into a constant. Each lookup returns null for null input or an
 * unmatched value instead of throwing, so callers must handle an unsupported file or version.
 */
package com.brirelio.pro.schema;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitVersion;

/**
 * The XSD bundled with the application, one per supported SEPA message version,
 * with its label, its target namespace URI and its classpath resource path.
 */
public enum SepaSchema {

	PAIN_001_001_02("pain.001.001.02",
			"urn:iso:std:iso:20022:tech:xsd:pain.001.001.02",
			"/pro/schemas/pain.001.001.02.xsd"),
	PAIN_001_001_03("pain.001.001.03",
			"urn:iso:std:iso:20022:tech:xsd:pain.001.001.03",
			"/pro/schemas/pain.001.001.03.xsd"),
	PAIN_001_001_09("pain.001.001.09",
			"urn:iso:std:iso:20022:tech:xsd:pain.001.001.09",
			"/pro/schemas/pain.001.001.09.xsd"),
	PAIN_008_001_08("pain.008.001.08",
			"urn:iso:std:iso:20022:tech:xsd:pain.008.001.08",
			"/pro/schemas/pain.008.001.08.xsd"),
	PAIN_008_001_02("pain.008.001.02",
			"urn:iso:std:iso:20022:tech:xsd:pain.008.001.02",
			"/pro/schemas/pain.008.001.02.xsd");

	private final String label;
	private final String namespaceUri;
	private final String resourcePath;

	SepaSchema(String label, String namespaceUri, String resourcePath) {
		this.label = label;
		this.namespaceUri = namespaceUri;
		this.resourcePath = resourcePath;
	}

	public String getLabel() {
		return label;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	/** @return the schema declaring {@code namespaceUri}, or {@code null} when unsupported. */
	public static SepaSchema forNamespace(String namespaceUri) {
		if (namespaceUri == null) {
			return null;
		}
		for (SepaSchema schema : values()) {
			// Only the argument is trimmed, so surrounding whitespace still matches; otherwise the
			// match is exact and case-sensitive.
			if (schema.namespaceUri.equals(namespaceUri.trim())) {
				return schema;
			}
		}
		return null;
	}

	public static SepaSchema forPainVersion(PainVersion version) {
		if (version == null) {
			return null;
		}
		switch (version) {
			case PAIN_001_001_02:
				return PAIN_001_001_02;
			case PAIN_001_001_03:
				return PAIN_001_001_03;
			case PAIN_001_001_09:
				return PAIN_001_001_09;
			// A PainVersion with no case above yields null rather than a nearby schema.
			default:
				return null;
		}
	}

	public static SepaSchema forDirectDebitVersion(DirectDebitVersion version) {
		if (version == null) {
			return null;
		}
		switch (version) {
			case PAIN_008_001_02:
				return PAIN_008_001_02;
			case PAIN_008_001_08:
				return PAIN_008_001_08;
			// A DirectDebitVersion with no case above likewise yields null.
			default:
				return null;
		}
	}
}
