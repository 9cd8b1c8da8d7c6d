package com.brirelio.pro.schema;

import com.brirelio.pro.diagnostics.Severity;

/** One schema validation message with its severity and, when the parser knows it, its position. */
public final class SchemaFinding {
	private final Severity severity;
	private final String message;
	private final Integer line;
	private final Integer column;

	public SchemaFinding(Severity severity, String message, Integer line, Integer column) {
		this.severity = severity;
		this.message = message;
		this.line = line;
		this.column = column;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	/** @return the 1-based line, or null when unknown */
	public Integer getLine() {
		return line;
	}

	/** @return the 1-based column, or null when unknown */
	public Integer getColumn() {
		return column;
	}
}
