package com.brirelio.pro.ui;

/**
 * Drives the SEPA migration: a read-only {@link #inspectSource inspection} of the source, then a
 * {@link #migrateSepaXml migration} that converts it and writes the output.
 */
public interface MigrationRunner {

	/** Inspects a source file without converting or writing anything. */
	MigrationInspection inspectSource(String sourcePath);

	/**
	 * Migrates {@code sourcePath} to {@code outputPath} (overwriting only when {@code overwrite} is
	 * allowed), returning the outcome. {@code directDebitScheme} may be {@code null}.
	 */
	MigrationOutcome migrateSepaXml(String sourcePath, String outputPath, boolean overwrite, String directDebitScheme);
}
