package com.brirelio.generator;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.model.Document;
import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.pain008.Document008;
import com.brirelio.pro.mapping.HeaderMappingReader;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.PaymentTypeHeaderGuard;
import com.brirelio.pro.mapping.SourceHeaders;
import com.brirelio.pro.report.AddressReadinessController;
import com.brirelio.pro.report.ExternalXmlValidationController;
import com.brirelio.pro.report.MigrationController;
import com.brirelio.pro.report.ValidationReportController;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;
import com.brirelio.pro.ui.AddressReadinessOutcome;
import com.brirelio.pro.ui.AddressReadinessRunner;
import com.brirelio.pro.ui.ExternalXmlValidationOutcome;
import com.brirelio.pro.ui.ExternalXmlValidationRunner;
import com.brirelio.pro.ui.MappedGenerationRunner;
import com.brirelio.pro.ui.MigrationInspection;
import com.brirelio.pro.ui.MigrationOutcome;
import com.brirelio.pro.ui.MigrationRunner;
import com.brirelio.pro.ui.ValidationReportOutcome;
import com.brirelio.pro.ui.ValidationReportRunner;
import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.CsvToBeans;
import com.brirelio.service.DebtorInformations;
import com.brirelio.service.PainWriter;
import com.brirelio.service.dd.DirectDebitCsvToBeans;
import com.brirelio.service.dd.DirectDebitWriter;
import com.brirelio.view.GenerationView;
import com.brirelio.view.IGenerator;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/**
 * The generator behind the file generator tab and the command line: reads the CSV or Excel input
 * (through a column mapping when one is given), builds the pain.001 or pain.008 document, writes
 * it in the chosen version, checks it against its XSD and reports to the {@link GenerationView}.
 * The XML tools and the validation report are handed to their controllers.
 */
public class SepaFileGenerator implements IGenerator, MappedGenerationRunner, ValidationReportRunner,
        ExternalXmlValidationRunner, AddressReadinessRunner, MigrationRunner {

    private final ValidationReportController reports = new ValidationReportController();
    private GenerationView view;

    public SepaFileGenerator(GenerationView view) {
        this.view = view;
    }

    /** The view that receives the results of the next generations. */
    public void setView(GenerationView view) {
        this.view = view;
    }

    @Override
    public void generate(String inputFile, String outputFile, LocalDate collectionDate, PainVersion version) {
        generateWithMapping(inputFile, outputFile, collectionDate, version, null);
    }

    @Override
    public void generateDirectDebit(String inputFile, String outputFile, LocalDate collectionDate,
            DirectDebitScheme scheme, DirectDebitVersion version) {
        generateDirectDebitWithMapping(inputFile, outputFile, collectionDate, scheme, version, null);
    }

    @Override
    public List<String> readSourceHeaders(String inputFile) throws Exception {
        Path csv = csvOf(inputFile);
        try {
            return SourceHeaders.read(csv);
        } finally {
            deleteTemporary(inputFile, csv);
        }
    }

    @Override
    public void generateWithMapping(String inputFile, String outputFile, LocalDate collectionDate,
            PainVersion version, ImportMapping mapping) {
        PainVersion effective = version == null ? PainVersion.PAIN_001_001_02 : version;
        Path csv = null;
        try {
            csv = csvOf(inputFile);
            if (mapping == null && PaymentTypeHeaderGuard.looksLikeDirectDebit(csv)) {
                throw new Exception(PaymentTypeHeaderGuard.creditTransferModeMessage());
            }
            CsvToBeans beans = new CsvToBeans(new DebtorInformations(collectionDate));
            if (effective != PainVersion.PAIN_001_001_02) {
                beans.allowMissingCreditorAgent();
            }
            Document document;
            try (Reader reader = open(csv, mapping)) {
                document = beans.read(reader);
            }
            PainWriter.forVersion(effective).write(document, outputFile);
            finish(inputFile, outputFile, SepaSchema.forPainVersion(effective), beans.getTableResult());
        } catch (Exception e) {
            fail(e);
        } finally {
            deleteTemporary(inputFile, csv);
        }
    }

    @Override
    public void generateDirectDebitWithMapping(String inputFile, String outputFile, LocalDate collectionDate,
            DirectDebitScheme scheme, DirectDebitVersion directDebitVersion, ImportMapping mapping) {
        DirectDebitVersion effective = directDebitVersion == null ? DirectDebitVersion.DEFAULT : directDebitVersion;
        Path csv = null;
        try {
            csv = csvOf(inputFile);
            DirectDebitCsvToBeans beans = new DirectDebitCsvToBeans(collectionDate,
                    scheme == null ? DirectDebitScheme.CORE : scheme);
            Document008 document;
            try (Reader reader = open(csv, mapping)) {
                document = beans.read(reader);
            }
            DirectDebitWriter.forVersion(effective).write(document, outputFile);
            finish(inputFile, outputFile, SepaSchema.forDirectDebitVersion(effective), beans.getTableResult());
        } catch (Exception e) {
            fail(e);
        } finally {
            deleteTemporary(inputFile, csv);
        }
    }

    /**
     * The written file must pass its XSD: a failure is kept for the next validation report of the
     * same input, and reported instead of the success.
     */
    private void finish(String inputFile, String outputFile, SepaSchema schema, List<String> tableResult)
            throws Exception {
        SchemaValidationResult result = new XsdValidator().validate(Paths.get(outputFile), schema);
        if (!result.isValid()) {
            reports.recordSchemaFailure(inputFile, outputFile, result);
            throw new Exception(GeneratorText.t("generation.schemaFailed", schema.getLabel(),
                    result.getFindings().get(0).getMessage()));
        }
        reports.clearSchemaFailure();
        view.showTableResult(tableResult);
        view.showSuccessMessage(GeneratorText.t("generation.success", schema.getLabel()), outputFile);
    }

    private void fail(Exception e) {
        if (e instanceof java.nio.file.NoSuchFileException || e instanceof java.io.FileNotFoundException) {
            view.showErrorMessage(GeneratorText.t("generation.fileNotFound", e.getMessage()));
            return;
        }
        view.showErrorMessage(e.getMessage() == null ? GeneratorText.t("generation.failed") : e.getMessage());
    }

    @Override
    public ValidationReportOutcome exportValidationReport(String inputFile, String htmlOutputPath,
            LocalDate executionDate, PainVersion version) {
        return reports.exportValidationReport(inputFile, htmlOutputPath, executionDate, version);
    }

    @Override
    public ValidationReportOutcome exportValidationReport(String inputFile, String htmlOutputPath,
            LocalDate executionDate, PainVersion version, ImportMapping mapping, String activeProfileName) {
        return reports.exportValidationReport(inputFile, htmlOutputPath, executionDate, version, mapping,
                activeProfileName);
    }

    @Override
    public ValidationReportOutcome exportDirectDebitValidationReport(String inputFile, String htmlOutputPath,
            LocalDate collectionDate, DirectDebitScheme scheme) {
        return reports.exportDirectDebitValidationReport(inputFile, htmlOutputPath, collectionDate, scheme);
    }

    @Override
    public ValidationReportOutcome exportDirectDebitValidationReport(String inputFile, String htmlOutputPath,
            LocalDate collectionDate, DirectDebitScheme scheme, ImportMapping mapping, String activeProfileName) {
        return reports.exportDirectDebitValidationReport(inputFile, htmlOutputPath, collectionDate, scheme, mapping,
                activeProfileName);
    }

    @Override
    public ExternalXmlValidationOutcome validateExternalXml(String xmlPath, String reportPath) {
        return new ExternalXmlValidationController().validateExternalXml(xmlPath, reportPath);
    }

    @Override
    public AddressReadinessOutcome analyzeAddressReadiness(String xmlPath, String reportPath) {
        return new AddressReadinessController().analyzeAddressReadiness(xmlPath, reportPath);
    }

    @Override
    public MigrationInspection inspectSource(String sourcePath) {
        return new MigrationController().inspectSource(sourcePath);
    }

    @Override
    public MigrationOutcome migrateSepaXml(String sourcePath, String outputPath, boolean overwrite, String reportPath) {
        return new MigrationController().migrateSepaXml(sourcePath, outputPath, overwrite, reportPath);
    }

    private static Reader open(Path csv, ImportMapping mapping) throws Exception {
        return mapping == null ? CsvSourceReader.open(csv) : HeaderMappingReader.open(csv, mapping);
    }

    /** The input itself, or a temporary CSV converted from an Excel workbook. */
    private static Path csvOf(String inputFile) throws Exception {
        return isExcel(inputFile) ? ExcelToCsvConverter.convert(inputFile, "sepa-generation-") : new File(inputFile).toPath();
    }

    private static void deleteTemporary(String inputFile, Path csv) {
        if (csv != null && isExcel(inputFile)) {
            try {
                Files.deleteIfExists(csv);
            } catch (Exception ignored) {
                // best-effort temporary cleanup only
            }
        }
    }

    static boolean isExcel(String inputFile) {
        String name = inputFile.toLowerCase(Locale.ROOT);
        return name.endsWith(".xls") || name.endsWith(".xlsx");
    }
}
