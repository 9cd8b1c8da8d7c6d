/*
 * Turns a CSV or Excel payment file into an HTML validation report and returns a summary outcome,
 * for credit transfers or direct debits. Each full export method converts Excel input to a
 * temporary CSV and runs the matching diagnostics. It then wraps the data in a ValidationReport
 * with mapping, profile and any recorded schema failure, writes the HTML and derives the outcome
 * from that report. The recorded schema failure is state shared across calls: it stays set until
 * clearSchemaFailure or the next recordSchemaFailure. Any exception becomes a failure outcome, and
 * the temporary CSV is deleted in the finally block.
 */
package com.brirelio.pro.report;

import com.brirelio.generator.ExcelToCsvConverter;
import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.i18n.I18n;
import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.diagnostics.DirectDebitFileValidationDiagnostics;
import com.brirelio.pro.diagnostics.FileValidationDiagnostics;
import com.brirelio.pro.diagnostics.ReportStatus;
import com.brirelio.pro.diagnostics.ValidationReportData;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.ui.ValidationReportOutcome;
import com.brirelio.pro.ui.ValidationReportRunner;
import com.brirelio.pro.validationreport.HtmlValidationReportWriter;
import com.brirelio.pro.validationreport.ValidationReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Builds the validation report exported as a full HTML page for either
 * direction: credit transfers ({@link PainVersion}, {@code pain.001}) or direct
 * debits ({@link DirectDebitScheme}, {@code pain.008}). An optional
 * {@link ImportMapping} is applied when reading the input file.
 *
 * <p>Any failure while building the report is returned as a failed outcome
 * instead of being thrown.
 */
public class ValidationReportController implements ValidationReportRunner {
	private static final String PRODUCT_NAME = "SEPA Generator Pro";
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// One schema outcome possibly attached to the next report built for the
	// same input file.
	private String schemaFailureInputFile;
	private String schemaFailureGeneratedFile;
	/**
	 * A null result means nothing is recorded; withRecordedSchemaFailure checks it before
	 * comparing paths.
	 */
	private SchemaValidationResult schemaFailureResult;

	/**
	 * Overwrites any earlier record, so only the latest failure can be attached. No export clears
	 * it, so every later report for the same input path receives it.
	 */
	public void recordSchemaFailure(String inputFile, String generatedFile, SchemaValidationResult result) {
		schemaFailureInputFile = inputFile;
		schemaFailureGeneratedFile = generatedFile;
		schemaFailureResult = result;
	}

	public void clearSchemaFailure() {
		schemaFailureInputFile = null;
		schemaFailureGeneratedFile = null;
		schemaFailureResult = null;
	}

	/**
	 * Matching is exact string equality on the input path, so the same file given as a relative
	 * and as an absolute path does not match, and a null input never matches. The generated file
	 * appears by file name only.
	 */
	private ValidationReport withRecordedSchemaFailure(ValidationReport report, String inputFile) {
		if (schemaFailureResult != null && inputFile != null && inputFile.equals(schemaFailureInputFile)) {
			return report.withSchemaValidation(schemaFailureResult, fileName(schemaFailureGeneratedFile));
		}
		return report;
	}

	@Override
	public ValidationReportOutcome exportValidationReport(String inputFile, String htmlOutputFile, LocalDate date,
			PainVersion version) {
		// The shorter overloads pass null for the mapping and profile name; only the six-argument
		// form does the work.
		return exportValidationReport(inputFile, htmlOutputFile, date, version, null, null);
	}

	public ValidationReportOutcome exportValidationReport(String inputFile, String htmlOutputFile, LocalDate date,
			PainVersion version, ImportMapping mapping) {
		return exportValidationReport(inputFile, htmlOutputFile, date, version, mapping, null);
	}

	@Override
	public ValidationReportOutcome exportValidationReport(String inputFile, String htmlOutputFile, LocalDate date,
			PainVersion version, ImportMapping mapping, String activeProfileName) {
		// Declared outside the try so the finally block can delete the CSV even when analysis or
		// writing fails; it stays null for CSV input, so nothing is deleted.
		Path tempCsv = null;
		try {
			String csvFile = inputFile;
			if (isExcel(inputFile)) {
				tempCsv = convertExcelToCsv(inputFile);
				csvFile = tempCsv.toString();
			}
			ValidationReportData data = new FileValidationDiagnostics()
					.analyze(csvFile, date, mapping, version);
			ValidationReport report = new ValidationReport(
					PRODUCT_NAME,
					GeneratorText.t("report.title.validation"),
					LocalDateTime.now().format(TIMESTAMP),
					fileName(inputFile),
					formatLabel(version),
					GeneratorText.t("report.fact.executionDate"),
					date == null ? null : date.toString(),
					data
			);
			// A null mapping passes a null name.
			report = report.withMapping(mapping == null ? null : mapping.getName());
			report = report.withProfile(GeneratorText.t("report.fact.debtorProfile"), activeProfileName);
			// Must run before outcome(), which reads the schema result back from the report to
			// choose the status and error count.
			report = withRecordedSchemaFailure(report, inputFile);
			new HtmlValidationReportWriter(I18n.language()).writeToFile(report, htmlOutputFile);
			return outcome(htmlOutputFile, report);
		} catch (Exception e) {
			return ValidationReportOutcome.failure(
					GeneratorText.t("validation.report.failed"));
		} finally {
			deleteQuietly(tempCsv);
		}
	}

	@Override
	public ValidationReportOutcome exportDirectDebitValidationReport(String inputFile, String htmlOutputFile,
			LocalDate collectionDate, DirectDebitScheme scheme) {
		return exportDirectDebitValidationReport(inputFile, htmlOutputFile, collectionDate, scheme, null, null);
	}

	public ValidationReportOutcome exportDirectDebitValidationReport(String inputFile, String htmlOutputFile,
			LocalDate collectionDate, DirectDebitScheme scheme, ImportMapping mapping) {
		return exportDirectDebitValidationReport(inputFile, htmlOutputFile, collectionDate, scheme, mapping, null);
	}

	@Override
	public ValidationReportOutcome exportDirectDebitValidationReport(String inputFile, String htmlOutputFile,
			LocalDate collectionDate, DirectDebitScheme scheme, ImportMapping mapping, String activeProfileName) {
		Path tempCsv = null;
		try {
			String csvFile = inputFile;
			if (isExcel(inputFile)) {
				tempCsv = convertExcelToCsv(inputFile);
				csvFile = tempCsv.toString();
			}
			// Unlike the credit-transfer path, no message version reaches the diagnostics; the
			// scheme only selects the format label.
			ValidationReportData data = new DirectDebitFileValidationDiagnostics()
					.analyze(csvFile, collectionDate, mapping);
			ValidationReport report = new ValidationReport(
					PRODUCT_NAME,
					GeneratorText.t("report.title.validation"),
					LocalDateTime.now().format(TIMESTAMP),
					fileName(inputFile),
					directDebitFormatLabel(scheme),
					GeneratorText.t("report.fact.collectionDate"),
					collectionDate == null ? null : collectionDate.toString(),
					data
			);
			report = report.withMapping(mapping == null ? null : mapping.getName());
			// The profile fact uses the creditor label here, where the credit-transfer path uses
			// the debtor label.
			report = report.withProfile(GeneratorText.t("report.fact.creditorProfile"), activeProfileName);
			report = withRecordedSchemaFailure(report, inputFile);
			new HtmlValidationReportWriter(I18n.language()).writeToFile(report, htmlOutputFile);
			return outcome(htmlOutputFile, report);
		} catch (Exception e) {
			return ValidationReportOutcome.failure(
					GeneratorText.t("validation.report.failed"));
		} finally {
			deleteQuietly(tempCsv);
		}
	}

	/**
	 * A failed schema result forces FAILED even when the data passed. Errors are summed, e.g. 2
	 * data errors plus 3 schema errors give 5; a valid schema result has no errors and so adds 0.
	 * Warnings come only from the data.
	 */
	private static ValidationReportOutcome outcome(String htmlOutputFile, ValidationReport report) {
		ValidationReportData data = report.getData();
		SchemaValidationResult schema = report.getSchemaValidation();
		boolean schemaFailed = schema != null && !schema.isValid();
		String statusLabel = schemaFailed ? ReportStatus.FAILED.getLabel() : data.getStatus().getLabel();
		String message = summaryMessage(data);
		if (schemaFailed) {
			message += " " + GeneratorText.t("validation.report.summary.schemaFailed",
					schema.getSchema().getLabel());
		}
		return ValidationReportOutcome.success(
				htmlOutputFile,
				statusLabel,
				data.getErrorCount() + (schema == null ? 0 : schema.getErrorCount()),
				data.getWarningCount(),
				message
		);
	}

	/**
	 * Any status other than PASSED or PASSED_WITH_WARNINGS takes the failure text. For example, 2
	 * errors and 1 warning give the failed text for 2 followed by the also-warnings text for 1.
	 * Each count is passed both as a number and as its string argument.
	 */
	private static String summaryMessage(ValidationReportData data) {
		int errors = data.getErrorCount();
		int warnings = data.getWarningCount();
		ReportStatus status = data.getStatus();
		switch (status) {
			case PASSED:
				return GeneratorText.t("validation.report.summary.passed");
			case PASSED_WITH_WARNINGS:
				return GeneratorText.count("validation.report.summary.passedWithWarnings", warnings,
						String.valueOf(warnings));
			default:
				String message = GeneratorText.count("validation.report.summary.failed", errors,
						String.valueOf(errors));
				if (warnings > 0) {
					message += " " + GeneratorText.count("validation.report.summary.alsoWarnings",
							warnings, String.valueOf(warnings));
				}
				return message;
		}
	}

	/**
	 * Any version other than 09 or 03, null included, falls back to the pain.001.001.02 label.
	 */
	private static String formatLabel(PainVersion version) {
		if (version == PainVersion.PAIN_001_001_09) {
			return GeneratorText.t("report.format.pain00109", "pain.001.001.09");
		}
		if (version == PainVersion.PAIN_001_001_03) {
			return GeneratorText.t("report.format.pain00103", "pain.001.001.03");
		}
		return GeneratorText.t("report.format.pain00102", "pain.001.001.02");
	}

	/**
	 * Both branches pass pain.008.001.08 and differ only in key; a null scheme gets the core
	 * label.
	 */
	private static String directDebitFormatLabel(DirectDebitScheme scheme) {
		return scheme == DirectDebitScheme.B2B
				? GeneratorText.t("report.format.directDebitB2b", "pain.008.001.08")
				: GeneratorText.t("report.format.directDebitCore", "pain.008.001.08");
	}

	/**
	 * The comparison ignores case, so REPORT.XLSX counts as Excel, and any other extension or none
	 * is read as CSV.
	 */
	private static boolean isExcel(String inputFile) {
		String ext = FilenameUtils.getExtension(inputFile).toLowerCase(Locale.ROOT);
		return ext.equals("xls") || ext.equals("xlsx");
	}

	private static Path convertExcelToCsv(String inputFile) throws Exception {
		return ExcelToCsvConverter.convert(inputFile, "sepa-validation-");
	}

	/**
	 * Falls back to the raw string when no file name can be taken. For a root path getFileName
	 * returns null and toString throws; for a null path Paths.get throws, so null is returned.
	 */
	private static String fileName(String path) {
		try {
			return Paths.get(path).getFileName().toString();
		} catch (Exception e) {
			return path;
		}
	}

	/**
	 * Errors are swallowed so that cleanup in finally cannot replace the outcome already returned.
	 */
	private static void deleteQuietly(Path path) {
		if (path == null) {
			return;
		}
		try {
			Files.deleteIfExists(path);
		} catch (Exception ignored) {
			// best-effort temporary cleanup only
		}
	}
}
