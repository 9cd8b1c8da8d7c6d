package com.brirelio.pro.schema;

import com.brirelio.pro.diagnostics.Severity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of one {@link XsdValidator} run: the schema used, an optional source
 * name (typically the file that was read), and the ordered findings. A valid
 * file is a result with no {@linkplain Severity#ERROR error} finding.
 */
public final class SchemaValidationResult {
	private final SepaSchema schema;
	private final String sourceName;
	private final List<SchemaFinding> findings;

	public SchemaValidationResult(SepaSchema schema, String sourceName, List<SchemaFinding> findings) {
		if (schema == null) {
			throw new IllegalArgumentException("schema is required");
		}
		this.schema = schema;
		this.sourceName = sourceName;
		// The findings are copied, so later changes to the caller's list do not affect this
		// result. A null list becomes empty, which counts as valid.
		List<SchemaFinding> copy = new ArrayList<SchemaFinding>(
				findings == null ? Collections.<SchemaFinding>emptyList() : findings);
		this.findings = Collections.unmodifiableList(copy);
	}

	public SepaSchema getSchema() {
		return schema;
	}

	public String getSourceName() {
		return sourceName;
	}

	public List<SchemaFinding> getFindings() {
		return findings;
	}

	/** True when the file conforms: no finding with an {@linkplain Severity#ERROR error} severity. */
	public boolean isValid() {
		// Warnings alone leave the result valid.
		return getErrorCount() == 0;
	}

	/**
	 * Counted on each call. The list is unmodifiable, so the count cannot change between calls.
	 */
	public int getErrorCount() {
		int n = 0;
		for (SchemaFinding f : findings) {
			if (f.getSeverity() == Severity.ERROR) {
				n++;
			}
		}
		return n;
	}
}
