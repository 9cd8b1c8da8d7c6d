package com.brirelio.pro.payments;

import com.brirelio.model.PainVersion;
import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.collections.backup.PaymentsBackupSnapshot;
import com.brirelio.pro.collections.backup.RestoreRecovery;
import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.collections.store.WorkspaceLock;
import com.brirelio.pro.payments.export.PaymentDocumentBuilder;
import com.brirelio.pro.payments.export.PaymentExportOutcome;
import com.brirelio.pro.payments.imports.BeneficiaryImportMapping;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlan;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlanner;
import com.brirelio.pro.payments.imports.BeneficiaryImportResult;
import com.brirelio.pro.payments.imports.PaymentImportMapping;
import com.brirelio.pro.payments.imports.PaymentImportPlan;
import com.brirelio.pro.payments.imports.PaymentImportPlanner;
import com.brirelio.pro.payments.imports.PaymentImportResult;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.DebtorSnapshot;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentBatchStatus;
import com.brirelio.pro.payments.model.PaymentDestinationState;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlanner;
import com.brirelio.pro.payments.review.BankDetailChange;
import com.brirelio.pro.payments.review.PaymentReview;
import com.brirelio.pro.payments.review.PaymentReviewer;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.payments.store.PaymentsWorkspaceLoad;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.schema.SchemaFinding;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;
import com.brirelio.service.PainWriter;
import com.brirelio.service.i18n.ServiceText;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The single writer of the Payments workspace: it holds the workspace lock for
 * its whole life and is the only place the workspace is changed or written.
 *
 * Opening is refused while a restore is pending in the Collections backup
 * folder.
 *
 * Every change builds the next {@link PaymentsWorkspace} and persists it before
 * it becomes visible; a failed save leaves the old state in place. A workspace
 * loaded read-only allows no change.
 *
 * Exporting builds the document, validates it against the bundled XSD, archives
 * it and records the export before copying it to its destination.
 */
public final class PaymentsWorkspaceService implements Closeable {

    /** Name the workspace lock is taken under. */
    static final String WORKSPACE_NAME = "Payments";

    private static final Logger LOGGER =
            Logger.getLogger(PaymentsWorkspaceService.class.getName());

    /** Generates ids for records created by imports. */
    private static final Supplier<String> ID_SUPPLIER = PaymentsWorkspaceService::newId;

    private final PaymentsStore store;
    private final WorkspaceLock lock;
    /** Looks up debtor profiles, read-only. */
    private final DebtorLookup debtors;
    private final PaymentsWorkspaceLoad load;
    private final PaymentRules rules = new PaymentRules();
    private final PaymentDocumentBuilder builder = new PaymentDocumentBuilder();

    /**
     * Volatile because setChangeListener runs without the monitor while commit reads the field
     * under it.
     */
    private volatile ChangeListener changeListener;
    /**
     * Guarded by this object's monitor and replaced only in commit, after a successful save.
     */
    private PaymentsWorkspace workspace;
    private boolean closed;

    private PaymentsWorkspaceService(PaymentsStore store, WorkspaceLock lock,
                                     DebtorLookup debtors, PaymentsWorkspaceLoad load) {
        this.store = store;
        this.lock = lock;
        this.debtors = debtors;
        this.load = load;
        workspace = load.getWorkspace();
    }

    /**
     * Opens the Payments workspace, holding its lock for the life of the
     * service. Fails while a restore is pending in the default Collections
     * directory.
     */
    public static PaymentsWorkspaceService open(PaymentsStore store, DebtorLookup debtors)
            throws IOException {
        return open(store, debtors, CollectionsStore.defaultDirectory());
    }

    /**
     * Opens the Payments workspace, checking for a pending restore in the given
     * Collections directory.
     */
    public static PaymentsWorkspaceService open(PaymentsStore store, DebtorLookup debtors,
                                                Path collectionsDirectory) throws IOException {
        // The lock is taken before the restore check and the load, so no second writer can change
        // the files between the check and the read.
        WorkspaceLock lock = WorkspaceLock.acquire(store.directory(), WORKSPACE_NAME);
        try {
            if (RestoreRecovery.restorePending(collectionsDirectory)) {
                throw new IOException(ServiceText.t("payments.workspace.restorePending"));
            }
            PaymentsWorkspaceLoad load = store.load();
            PaymentsWorkspaceService service =
                    new PaymentsWorkspaceService(store, lock, debtors, load);
            // Unreferenced archive files are removed only in a writable workspace; a read-only
            // open never deletes files.
            if (load.isWritable()) {
                service.tidyArchive();
            }
            return service;
        } catch (IOException | RuntimeException e) {
            lock.close();
            throw e;
        }
    }

    /**
     * Captures the backup contribution.
     *
     * @throws IOException if the service is closed, the workspace is read-only,
     *     or an archive is missing or altered
     */
    public synchronized PaymentsBackupSnapshot captureBackupSnapshot() throws IOException {
        if (closed) {
            throw new IOException(ServiceText.t("payments.workspace.backupClosed"));
        }
        // A read-only workspace refuses backups, as documented above.
        if (!isWritable()) {
            throw new IOException(ServiceText.t("payments.workspace.backupRefused"));
        }
        // A TreeMap keeps the archives sorted by file name, so the snapshot lists them in the same
        // order every time.
        Map<String, byte[]> archives = new TreeMap<>();
        for (PaymentExportRecord record : workspace.exports()) {
            // Each archive is verified before it is read, so a missing or altered file fails the
            // whole snapshot instead of being backed up.
            archives.put(record.getArchiveFileName(),
                    Files.readAllBytes(verifiedArchive(record)));
        }
        return new PaymentsBackupSnapshot(store.serialize(workspace), 1,
                archives, workspace.beneficiaries().size(),
                workspace.batches().size(), workspace.exports().size());
    }

    /** Releases the workspace lock. */
    @Override
    public synchronized void close() throws IOException {
        // Closing twice is harmless; the lock is released only once.
        if (closed) {
            return;
        }
        closed = true;
        lock.close();
    }

    public synchronized boolean isOpen() {
        return !closed;
    }

    public PaymentsWorkspaceLoad getLoad() {
        return load;
    }

    /**
     * Not synchronized: the load and its writable flag do not change for the life of the service.
     */
    public boolean isWritable() {
        return load.isWritable();
    }

    public Path directory() {
        return store.directory();
    }

    /** A copy of the committed workspace. */
    public synchronized PaymentsWorkspace snapshot() {
        // Callers get a copy, so changing the result never touches the committed state.
        return store.copy(workspace);
    }

    /** Lets the window of this service react to committed changes. */
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    // -------------------------------------------------------------- beneficiaries

    /** Adds a beneficiary: the master record payment lines reference. */
    public synchronized Beneficiary addBeneficiary(BeneficiaryInput input)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentRules.Values values = validated(input, null);
        Beneficiary beneficiary = new Beneficiary(newId(), values.name, values.iban,
                values.bic, values.reference, values.address, values.defaultAmount,
                values.defaultRemittance, System.currentTimeMillis());
        // Every change works on a copy; the committed workspace stays unchanged until commit saves
        // the copy.
        PaymentsWorkspace next = store.copy(workspace);
        next.beneficiaries().add(beneficiary);
        commit(next);
        return beneficiary;
    }

    /** Edits a beneficiary's master data; export records are not touched. */
    public synchronized Beneficiary updateBeneficiary(String beneficiaryId,
                                                      BeneficiaryInput input)
            throws PaymentValidationException, IOException {
        requireWritable();
        Beneficiary current = requireBeneficiary(beneficiaryId);
        PaymentRules.Values values = validated(input, beneficiaryId);
        Beneficiary revised = current.revised(values.name, values.iban, values.bic,
                values.reference, values.address, values.defaultAmount,
                values.defaultRemittance, System.currentTimeMillis());
        PaymentsWorkspace next = store.copy(workspace);
        List<Beneficiary> beneficiaries = next.beneficiaries();
        // The index is looked up in the copy, which holds the beneficiaries in the same order as
        // the committed workspace.
        beneficiaries.set(indexOfBeneficiary(next, beneficiaryId), revised);
        commit(next);
        return revised;
    }

    /**
     * Removes a beneficiary. Allowed only while no draft batch uses him: a
     * draft line referencing a deleted beneficiary could no longer be
     * validated. Exported batches do not block removal.
     */
    public synchronized void removeBeneficiary(String beneficiaryId)
            throws PaymentValidationException, IOException {
        requireWritable();
        Beneficiary beneficiary = requireBeneficiary(beneficiaryId);
        // Usage is counted in the committed workspace. Only drafts block removal; exported batches
        // do not.
        BeneficiaryUsage usage = usageOf(workspace, beneficiaryId);
        if (usage.getDraftBatches() > 0) {
            int drafts = usage.getDraftBatches();
            throw PaymentValidationException.of(ServiceText.count(
                    "payments.workspace.removeBlocked", drafts, beneficiary.getName()));
        }
        PaymentsWorkspace next = store.copy(workspace);
        next.beneficiaries().remove(indexOfBeneficiary(next, beneficiaryId));
        commit(next);
    }

    /** Counts the draft and exported batches that use a beneficiary. */
    public synchronized BeneficiaryUsage usageOf(String beneficiaryId) {
        return usageOf(workspace, beneficiaryId);
    }

    // ---------------------------------------------------------------- batches

    /**
     * Creates a draft batch with its lines. A known company and a date are
     * required, and every line must name an existing beneficiary and parse —
     * nothing is saved on any failure.
     */
    public synchronized PaymentBatch createDraft(String debtorProfileId, String name,
                                                 LocalDate executionDate, PainVersion version,
                                                 List<PaymentLineInput> lines)
            throws PaymentValidationException, IOException {
        requireWritable();
        // A blank id is treated like an unknown company; either way the draft is refused.
        if (PaymentRules.trim(debtorProfileId) == null
                || debtors.findDebtor(debtorProfileId) == null) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.selectCompany"));
        }
        requireExecutionDate(executionDate);
        long now = System.currentTimeMillis();
        PaymentBatch batch = new PaymentBatch(newId(), debtorProfileId,
                draftName(name, executionDate), executionDate.toString(),
                versionOrDefault(version), PaymentBatchStatus.DRAFT,
                toLines(workspace, lines, null), null, null, now, now);
        PaymentsWorkspace next = store.copy(workspace);
        next.batches().add(batch);
        commit(next);
        return batch;
    }

    /**
     * Revises a draft's header and lines together. Submitted line ids that
     * name a line of the draft are kept; other lines get new ids.
     */
    public synchronized PaymentBatch updateDraft(String batchId, String name,
                                                 LocalDate executionDate, PainVersion version,
                                                 List<PaymentLineInput> lines)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch current = requireDraft(batchId);
        requireExecutionDate(executionDate);
        return replaceDraft(current, draftName(name, executionDate),
                executionDate.toString(), versionOrDefault(version),
                toLines(workspace, lines, current));
    }

    /** Deletes a draft; exported batches cannot be deleted. */
    public synchronized void deleteDraft(String batchId) throws PaymentValidationException, IOException {
        requireWritable();
        requireDraft(batchId);
        PaymentsWorkspace next = store.copy(workspace);
        next.batches().remove(indexOfBatch(next, batchId));
        commit(next);
    }

    /** Adds one line to a draft, validating it like a batch line. */
    public synchronized PaymentLine addLine(String batchId, PaymentLineInput input)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch current = requireDraft(batchId);
        List<PaymentLineInput> inputs = inputsOf(current);
        // A null line id makes toLines give the new line a fresh id. The line is appended last,
        // after all the current lines.
        inputs.add(new PaymentLineInput(null, input.beneficiaryId, input.amount, input.remittance));
        List<PaymentLine> lines = toLines(workspace, inputs, current);
        replaceDraft(current, current.getName(), current.getExecutionDate(),
                current.getVersion(), lines);
        // toLines returns one line per input in input order, or throws, so the last element is the
        // line just added.
        return lines.get(lines.size() - 1);
    }

    /** Replaces one line of a draft; the rest of the batch is untouched. */
    public synchronized PaymentLine updateLine(String batchId, String lineId,
                                               PaymentLineInput input)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch current = requireDraft(batchId);
        int index = indexOfLine(current, lineId);
        List<PaymentLineInput> inputs = inputsOf(current);
        // The existing line id is passed back, so the replaced line keeps its id and its place.
        inputs.set(index, new PaymentLineInput(lineId, input.beneficiaryId,
                input.amount, input.remittance));
        List<PaymentLine> lines = toLines(workspace, inputs, current);
        replaceDraft(current, current.getName(), current.getExecutionDate(),
                current.getVersion(), lines);
        // Same index as above, because toLines keeps input order and size.
        return lines.get(index);
    }

    /** Removes one line from a draft. */
    public synchronized void removeLine(String batchId, String lineId)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch current = requireDraft(batchId);
        // Removing a line does not run toLines, so the remaining lines are stored as they are,
        // without checking them again.
        List<PaymentLine> lines = new ArrayList<>(current.getLines());
        lines.remove(indexOfLine(current, lineId));
        replaceDraft(current, current.getName(), current.getExecutionDate(),
                current.getVersion(), lines);
    }

    // --------------------------------------------------------------- repeating

    /** Plans repeating an exported batch as of today. */
    public synchronized PaymentRepeatPlan planRepeat(String batchId)
            throws PaymentValidationException {
        PaymentBatch source = requireRepeatable(batchId);
        // Planning writes nothing, so it works on a read-only workspace as well.
        return PaymentRepeatPlanner.plan(workspace, source,
                workspace.findExport(source.getExportId()), LocalDate.now());
    }

    /**
     * Creates a new draft from a repeat decision. If the plan has missing
     * lines, they must be acknowledged with {@code missingAcknowledged}, so the
     * guard holds even for a caller that skips the preview. An empty draft is
     * refused.
     *
     * @param sourceBatchId the exported batch being repeated
     * @param name the new draft's name; blank derives from the date
     * @param executionDate the new execution date, today or later
     * @param version the PAIN version; null keeps the source's
     * @param lines the decided lines
     * @param missingAcknowledged whether the missing lines are dropped
     *     knowingly
     */
    public synchronized PaymentBatch createRepeatDraft(String sourceBatchId, String name,
                                                       LocalDate executionDate,
                                                       PainVersion version,
                                                       List<PaymentLineInput> lines,
                                                       boolean missingAcknowledged)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch source = requireRepeatable(sourceBatchId);
        requireExecutionDate(executionDate);
        // The date is compared with today in the system default time zone; today itself is
        // allowed.
        if (executionDate.isBefore(LocalDate.now())) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.dateInPast",
                    ServiceText.date(executionDate)));
        }
        // The plan is worked out again here rather than taken from the caller, so the
        // missing-lines check holds even for a caller that never previewed.
        PaymentRepeatPlan plan = PaymentRepeatPlanner.plan(workspace, source,
                workspace.findExport(source.getExportId()), LocalDate.now());
        int missing = plan.missingLines().size();
        if (missing > 0 && !missingAcknowledged) {
            throw PaymentValidationException.of(ServiceText.count(
                    "payments.workspace.repeatMissing", missing));
        }
        // This is checked after the missing-lines guard, so a plan with unacknowledged missing
        // lines is reported as such first.
        if (lines == null || lines.isEmpty()) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.repeatEmpty"));
        }
        long now = System.currentTimeMillis();
        PaymentBatch batch = new PaymentBatch(newId(), source.getDebtorProfileId(),
                draftName(name, executionDate), executionDate.toString(),
                version == null ? source.getVersion() : version, PaymentBatchStatus.DRAFT,
                // Submitted lines are new: each gets a fresh id.
                toLines(workspace, lines, null), null, source.getId(), now, now);
        PaymentsWorkspace next = store.copy(workspace);
        next.batches().add(batch);
        commit(next);
        return batch;
    }

    private PaymentBatch requireRepeatable(String batchId) throws PaymentValidationException {
        PaymentBatch source = batchId == null ? null : workspace.findBatch(batchId);
        if (source == null) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.batchGone"));
        }
        // A batch can be repeated only when it is EXPORTED and its export record still exists; the
        // repeat plan is built from that record.
        if (source.getStatus() != PaymentBatchStatus.EXPORTED || source.getExportId() == null
                || workspace.findExport(source.getExportId()) == null) {
            throw PaymentValidationException.of(
                    ServiceText.t("payments.workspace.repeatOnlyExported", source.getName()));
        }
        if (debtors.findDebtor(source.getDebtorProfileId()) == null) {
            throw PaymentValidationException.of(
                    ServiceText.t("payments.workspace.repeatCompanyGone", source.getName()));
        }
        return source;
    }

    // --------------------------------------------------------------- imports

    /**
     * Checks the column mapping and plans a beneficiary import without writing
     * anything.
     *
     * @param table the uploaded table
     * @param mapping the current column mapping
     * @return the plan
     * @throws PaymentValidationException if the mapping has problems
     */
    public synchronized BeneficiaryImportPlan previewBeneficiaryImport(
            CustomerImportTable table, BeneficiaryImportMapping mapping)
            throws PaymentValidationException {
        List<PaymentIssue> problems = mapping.problems(table.getHeaders());
        if (!problems.isEmpty()) {
            throw new PaymentValidationException(problems);
        }
        return new BeneficiaryImportPlanner(rules).plan(workspace, table, mapping);
    }

    /**
     * Applies a reviewed beneficiary import. The plan is re-derived from the
     * current workspace and must have the same outcome as the one previewed;
     * if it no longer does, the import is refused and nothing is written.
     *
     * @param table the uploaded table (the same one previewed)
     * @param mapping the confirmed column mapping
     * @param previewed the plan that was reviewed
     * @param acceptedUpdateRows the rows whose updates were accepted; null means
     *     none
     * @param bankChangesConfirmed whether the bank detail changes were confirmed
     * @throws PaymentValidationException if the data no longer matches the
     *     preview or the plan cannot be applied
     * @throws IOException if the workspace cannot be saved
     */
    public synchronized BeneficiaryImportResult applyBeneficiaryImport(
            CustomerImportTable table, BeneficiaryImportMapping mapping,
            BeneficiaryImportPlan previewed, Collection<Integer> acceptedUpdateRows,
            boolean bankChangesConfirmed) throws PaymentValidationException, IOException {
        requireWritable();
        // previewBeneficiaryImport is synchronized too. Java monitors are reentrant, so this call
        // runs under the lock already held.
        BeneficiaryImportPlan fresh = previewBeneficiaryImport(table, mapping);
        if (!fresh.sameOutcomeAs(previewed)) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.importChanged"));
        }
        PaymentsWorkspace next = store.copy(workspace);
        BeneficiaryImportResult result;
        try {
            // A null set of accepted rows means no updates are accepted.
            result = fresh.applyTo(next,
                    acceptedUpdateRows == null ? Collections.emptySet() : acceptedUpdateRows,
                    bankChangesConfirmed, System.currentTimeMillis(), ID_SUPPLIER);
        } catch (IllegalArgumentException e) {
            throw PaymentValidationException.of(e.getMessage());
        }
        // An empty result saves nothing and does not notify the listener.
        if (!result.isEmpty()) {
            commit(next);
        }
        return result;
    }

    /**
     * Checks the column mapping and plans importing payment lines into a
     * draft. Nothing is written here.
     *
     * @param batchId the draft being filled
     * @param table the uploaded table
     * @param mapping the current column mapping
     * @return the plan
     * @throws PaymentValidationException if the draft is gone or not a draft, or
     *     if the mapping has problems
     */
    public synchronized PaymentImportPlan previewPaymentImport(String batchId,
                                                               CustomerImportTable table,
                                                               PaymentImportMapping mapping)
            throws PaymentValidationException {
        PaymentBatch draft = requireDraft(batchId);
        List<PaymentIssue> problems = mapping.problems(table.getHeaders());
        if (!problems.isEmpty()) {
            throw new PaymentValidationException(problems);
        }
        return new PaymentImportPlanner(rules).plan(workspace, draft, table, mapping);
    }

    /**
     * Applies a reviewed import to the draft. The plan is re-derived from the
     * current workspace and must have the same outcome as the one previewed;
     * if it no longer does, the import is refused and nothing is written.
     *
     * @param batchId the draft
     * @param table the uploaded table (the same one previewed)
     * @param mapping the confirmed column mapping
     * @param previewed the plan that was reviewed
     * @param createNewBeneficiaries whether missing beneficiaries are created
     * @param leftOutAcknowledged whether the rows left out were knowingly
     *     accepted
     * @return what was added and what was left out
     * @throws PaymentValidationException if the draft is gone, the data no
     *     longer matches the preview, or a line is invalid
     * @throws IOException if the workspace cannot be saved
     */
    public synchronized PaymentImportResult applyPaymentImport(String batchId,
                                                               CustomerImportTable table,
                                                               PaymentImportMapping mapping,
                                                               PaymentImportPlan previewed,
                                                               boolean createNewBeneficiaries,
                                                               boolean leftOutAcknowledged)
            throws PaymentValidationException, IOException {
        requireWritable();
        PaymentBatch current = requireDraft(batchId);
        // The plan is built again from the current workspace. The previewed plan is only compared,
        // never applied, so changes made since the preview cannot slip in.
        PaymentImportPlan fresh = previewPaymentImport(batchId, table, mapping);
        if (!fresh.sameOutcomeAs(previewed)) {
            throw PaymentValidationException.of(
                    ServiceText.t("payments.workspace.importChanged"));
        }
        PaymentsWorkspace next = store.copy(workspace);
        PaymentImportResult result;
        try {
            // applyTo changes only the copy. When it rejects the plan, the copy is dropped and the
            // committed workspace is untouched.
            result = fresh.applyTo(next, createNewBeneficiaries, leftOutAcknowledged,
                    System.currentTimeMillis(), ID_SUPPLIER);
        } catch (IllegalArgumentException e) {
            throw PaymentValidationException.of(e.getMessage());
        }
        // An import that adds nothing saves nothing and does not notify the listener.
        if (result.isEmpty()) {
            return result;
        }
        // Imported lines are validated against the updated workspace like any
        // other draft line.
        List<PaymentLine> lines = toLines(next, result.getLines(), current);
        // As in replaceDraft, the header is kept, the status stays DRAFT and the update time is
        // renewed.
        PaymentBatch updated = new PaymentBatch(current.getId(), current.getDebtorProfileId(),
                current.getName(), current.getExecutionDate(), current.getVersion(),
                PaymentBatchStatus.DRAFT, lines, null, current.getSourceBatchId(),
                current.getCreatedAt(), System.currentTimeMillis());
        next.batches().set(indexOfBatch(next, current.getId()), updated);
        commit(next);
        return result;
    }

    // ----------------------------------------------------------- review & export

    /** The builder's issues for a draft, without building the document. */
    public synchronized List<PaymentIssue> checkDraft(String batchId) throws PaymentValidationException {
        PaymentBatch batch = requireDraft(batchId);
        return builder.check(workspace, batch, debtors.findDebtor(batch.getDebtorProfileId()));
    }

    /**
     * Reviews a draft before any file is touched: the builder's checks and,
     * when those find nothing, a dry run that builds the XML and validates it
     * against the bundled XSD in a temporary file that is always deleted.
     */
    public synchronized PaymentReview reviewDraft(String batchId) throws PaymentValidationException {
        PaymentBatch batch = requireDraft(batchId);
        DebtorProfile debtor = debtors.findDebtor(batch.getDebtorProfileId());
        List<PaymentIssue> issues = new ArrayList<>(builder.check(workspace, batch, debtor));
        // The dry run runs only when the builder's checks find nothing, since building a document
        // from a batch that fails them would fail anyway.
        if (issues.isEmpty()) {
            issues.addAll(dryRun(batch, debtor));
        }
        return PaymentReviewer.review(workspace, batch, debtor, issues);
    }

    /**
     * Builds and schema-validates the batch's document in a temporary file,
     * returning any failure as issues.
     */
    private List<PaymentIssue> dryRun(PaymentBatch batch, DebtorProfile debtor) {
        Path tmp = null;
        try {
            PaymentDocumentBuilder.BuiltPayments built = builder.build(workspace, batch, debtor,
                    "PAY-00000000-000000");
            tmp = Files.createTempFile("sepa-payment-review-", ".xml");
            SchemaValidationResult schema = writeAndValidate(built, tmp);
            return schema.isValid() ? new ArrayList<PaymentIssue>() : schemaIssues(schema);
        } catch (PaymentValidationException e) {
            return e.getIssues();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Payment review could not prepare the XML", e);
            List<PaymentIssue> issues = new ArrayList<>();
            issues.add(new PaymentIssue(null, ServiceText.t("payments.workspace.xmlNotPrepared",
                    e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage())));
            return issues;
        } finally {
            if (tmp != null) {
                try {
                    Files.deleteIfExists(tmp);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Could not delete the review file " + tmp, e);
                }
            }
        }
    }

    /**
     * Writes the XML with the writer for the document's PAIN version and
     * validates it against that version's bundled XSD.
     *
     * @return the schema outcome
     */
    private static SchemaValidationResult writeAndValidate(PaymentDocumentBuilder.BuiltPayments built,
                                                           Path file) throws Exception {
        // Writer and schema are both picked from the built document's PAIN version, so each
        // version's XML is checked against its own XSD.
        PainWriter.forVersion(built.getVersion()).write(built.getDocument(), file.toString());
        return new XsdValidator().validate(file, SepaSchema.forPainVersion(built.getVersion()));
    }

    /**
     * Exports a draft: builds the document, validates it against the bundled
     * XSD, archives it, records the export and then copies it to the
     * destination.
     *
     * @param batchId the draft
     * @param destination where to copy the file for the bank
     * @param confirmedBankDetailChanges the confirmation keys of the bank
     *     detail changes that were accepted; any unconfirmed change refuses
     *     the export
     * @return the outcome with any non-fatal copy failure
     */
    public synchronized PaymentExportOutcome exportDraft(String batchId, Path destination,
                                                         Set<String> confirmedBankDetailChanges)
            throws Exception {
        requireWritable();
        PaymentBatch batch = requireDraft(batchId);
        // Unconfirmed bank detail changes refuse the export before anything is built or written.
        requireConfirmed(PaymentReviewer.bankDetailChanges(workspace, batch),
                confirmedBankDetailChanges);
        DebtorProfile debtor = debtors.findDebtor(batch.getDebtorProfileId());
        PaymentDocumentBuilder.BuiltPayments built = builder.build(workspace, batch, debtor,
                PaymentDocumentBuilder.endToEndPrefix(batch));
        // The export id also names the archive file, so every export gets its own file, and the
        // record can find it again by name.
        String exportId = newId();
        String archiveName = exportId + ".xml";
        Path archiveDir = store.archiveDirectory();
        Files.createDirectories(archiveDir);
        Path archived = archiveDir.resolve(archiveName);
        // The document is written to a ".tmp" sibling in the archive directory and only moved to
        // its final name after it passed the XSD check and was synced. A file under the export's
        // real name is therefore always complete and valid.
        Path tmp = archiveDir.resolve(archiveName + ".tmp");
        String sha256;
        try {
            // Archive only after the XML has been created and schema-validated.
            SchemaValidationResult schema = writeAndValidate(built, tmp);
            // An invalid document stops the export before any archive file or record exists; the
            // schema findings come back as issues.
            if (!schema.isValid()) {
                throw new PaymentValidationException(schemaIssues(schema));
            }
            ExportArchive.sync(tmp);
            ExportArchive.moveIntoPlace(tmp, archived);
            // The checksum is taken from the file at its final place. It is what verifiedArchive
            // and copyVerified later compare against, so the record and the file must match from
            // here on.
            sha256 = ExportArchive.sha256(archived);
        } finally {
            // Runs on every path. After a successful move there is nothing left to delete; after a
            // failed validation, write or move, no partial ".tmp" stays behind and nothing has
            // been recorded.
            Files.deleteIfExists(tmp);
        }
        PaymentExportRecord record = new PaymentExportRecord(exportId, batch.getId(),
                batch.getName(), DebtorSnapshot.of(debtor), built.getVersion(),
                batch.getExecutionDate(), built.getMessageId(), built.getTransactionCount(),
                built.getTotalAmount(), sha256, archiveName, System.currentTimeMillis(),
                destination.toAbsolutePath().toString(),
                PaymentDestinationState.ARCHIVED_PENDING_DESTINATION, built.getLines());
        PaymentsWorkspace next = store.copy(workspace);
        next.batches().set(indexOfBatch(next, batchId), batch.exported(exportId, record.getCreatedAt()));
        next.exports().add(record);
        try {
            // The record is saved only after the archive file is in place, so a saved record never
            // names a file that was not written. Passing true tells the listener that this change
            // completed an export.
            commit(next, true);
        } catch (IOException | RuntimeException e) {
            // Without a saved record the archived file would be orphaned.
            Files.deleteIfExists(archived);
            throw new IOException(ServiceText.t("payments.workspace.historyNotSaved", e.getMessage()), e);
        }
        // The copy happens after the export is committed. A failed copy does not undo the export;
        // it comes back in the outcome, and the record stays ARCHIVED_PENDING_DESTINATION.
        return copyToDestination(record, archived, destination);
    }

    /**
     * Refuses the export while any bank detail change is not among the
     * confirmed keys; each issue names the beneficiary. With no changes the
     * confirmation set is not read at all.
     */
    private static void requireConfirmed(List<BankDetailChange> changes, Set<String> confirmed)
            throws PaymentValidationException {
        List<PaymentIssue> issues = new ArrayList<>();
        for (BankDetailChange change : changes) {
            // A null confirmation set counts as no confirmations: every change is then reported.
            if (confirmed != null && confirmed.contains(change.getConfirmationKey())) {
                continue;
            }
            issues.add(new PaymentIssue(null,
                    ServiceText.t("payments.workspace.bankDetailsChanged", change.getBeneficiaryName())));
        }
        if (!issues.isEmpty()) {
            throw new PaymentValidationException(issues);
        }
    }

    // ------------------------------------------------------------- re-access

    /**
     * Copies an archived original to a destination after verifying it against
     * its export record. A failed copy records no destination.
     */
    public synchronized PaymentExportOutcome saveCopyOfOriginal(String exportId, Path destination)
            throws IOException {
        // This works on a read-only workspace too; there the copy is made but not recorded.
        PaymentExportRecord record = requireExport(exportId);
        Path archived = verifiedArchive(record);
        // The archive file may not be its own copy target. Paths are compared after making them
        // absolute and normalizing them.
        if (archived.toAbsolutePath().normalize().equals(destination.toAbsolutePath().normalize())) {
            throw new IOException(ServiceText.t("payments.workspace.outsideArchive"));
        }
        return copyToDestination(record, archived, destination);
    }

    /** Reads an archived original after verifying its checksum. */
    public synchronized byte[] readOriginal(String exportId) throws IOException {
        return Files.readAllBytes(verifiedArchive(requireExport(exportId)));
    }

    /** The archive file a record names. */
    public Path archiveFile(PaymentExportRecord record) {
        return store.archiveDirectory().resolve(record.getArchiveFileName());
    }

    /**
     * Marks, or clears, that an export was reported as uploaded to the bank;
     * nothing is transmitted.
     */
    public synchronized PaymentExportRecord setUploadReported(String exportId, boolean uploaded)
            throws IOException {
        requireWritable();
        // Only the record's id is kept stable: passing false clears the upload time.
        PaymentExportRecord record = requireExport(exportId);
        PaymentExportRecord revised = record.withUploadReported(uploaded
                ? Long.valueOf(System.currentTimeMillis()) : null);
        PaymentsWorkspace next = store.copy(workspace);
        replaceExport(next, revised);
        commit(next);
        return revised;
    }

    private PaymentExportOutcome copyToDestination(PaymentExportRecord record, Path archived,
                                                   Path destination) {
        try {
            ExportArchive.copyVerified(archived, record.getSha256(), destination);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Could not save payment file copy", e);
            return new PaymentExportOutcome(record, archived,
                    e.getMessage() == null ? ServiceText.t("payments.workspace.copyNotWritten") : e.getMessage());
        }
        // Record the destination only once, and only in a writable open workspace.
        if (isWritable() && !closed
                && record.getDestinationState() != PaymentDestinationState.SAVED) {
            PaymentExportRecord saved = record.withDestination(
                    destination.toAbsolutePath().toString(), PaymentDestinationState.SAVED);
            PaymentsWorkspace next = store.copy(workspace);
            replaceExport(next, saved);
            try {
                commit(next);
                return new PaymentExportOutcome(saved, archived, null);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Could not record saved destination", e);
                return new PaymentExportOutcome(record, archived, null);
            }
        }
        return new PaymentExportOutcome(record, archived, null);
    }

    private Path verifiedArchive(PaymentExportRecord record) throws IOException {
        Path archived = archiveFile(record);
        if (!Files.isRegularFile(archived)) {
            throw new IOException(ServiceText.t("payments.workspace.archiveMissing",
                    record.getBatchName(), store.archiveDirectory().toString()));
        }
        // A missing file and a file whose checksum differs from the record are reported as
        // separate errors.
        if (!record.getSha256().equals(ExportArchive.sha256(archived))) {
            throw new IOException(ServiceText.t("payments.workspace.archiveAltered", record.getBatchName()));
        }
        return archived;
    }

    private PaymentExportRecord requireExport(String exportId) throws IOException {
        PaymentExportRecord record = exportId == null ? null : workspace.findExport(exportId);
        if (record == null) {
            throw new IOException(ServiceText.t("payments.workspace.exportGone"));
        }
        return record;
    }

    private static void replaceExport(PaymentsWorkspace next, PaymentExportRecord revised) {
        List<PaymentExportRecord> exports = next.exports();
        // Every record with the same id is replaced; with no match the list is left as it was.
        for (int i = 0; i < exports.size(); i++) {
            if (exports.get(i).getId().equals(revised.getId())) {
                exports.set(i, revised);
            }
        }
    }

    private static List<PaymentIssue> schemaIssues(SchemaValidationResult schema) {
        List<PaymentIssue> issues = new ArrayList<>();
        for (SchemaFinding finding : schema.getFindings()) {
            issues.add(new PaymentIssue(null, ServiceText.t("payments.workspace.xsdFinding", finding.getMessage())));
        }
        // An invalid result with no findings still yields one issue, so an invalid document never
        // maps to an empty list.
        if (issues.isEmpty()) {
            issues.add(new PaymentIssue(null, ServiceText.t("payments.workspace.xsdFailed")));
        }
        return issues;
    }

    // --------------------------------------------------------------- helpers

    private PaymentBatch replaceDraft(PaymentBatch current, String name, String executionDate,
                                      PainVersion version, List<PaymentLine> lines) throws IOException {
        // A replaced draft keeps its id, company, source batch and creation time, stays DRAFT
        // without an export id, and gets a new update time.
        PaymentBatch updated = new PaymentBatch(current.getId(), current.getDebtorProfileId(),
                name, executionDate, version, PaymentBatchStatus.DRAFT, lines, null,
                current.getSourceBatchId(), current.getCreatedAt(), System.currentTimeMillis());
        PaymentsWorkspace next = store.copy(workspace);
        next.batches().set(indexOfBatch(next, current.getId()), updated);
        commit(next);
        return updated;
    }

    private void commit(PaymentsWorkspace next) throws IOException {
        commit(next, false);
    }

    private void commit(PaymentsWorkspace next, boolean exported) throws IOException {
        // Saving first means a failing save throws before the field changes, so the committed
        // workspace stays as it was.
        store.save(next);
        workspace = next;
        // The listener runs after the new state is in place, so anything it reads sees the
        // committed change. It reads the volatile field once because setChangeListener is not
        // synchronized.
        ChangeListener listener = changeListener;
        if (listener != null) {
            try {
                listener.committed(exported);
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Payments change listener failed", e);
            }
        }
    }

    /** Removes archived files no export record references (best effort). */
    private void tidyArchive() {
        Set<String> referenced = new HashSet<>();
        for (PaymentExportRecord record : workspace.exports()) {
            referenced.add(record.getArchiveFileName());
        }
        try {
            ExportArchive.tidy(store.archiveDirectory(), referenced);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Could not tidy the Payments archive", e);
        }
    }

    /**
     * These are state errors, not user input problems, so they are thrown as IllegalStateException
     * rather than as validation issues.
     */
    private void requireWritable() {
        if (closed) {
            throw new IllegalStateException("The Payments workspace is closed.");
        }
        if (!isWritable()) {
            throw new IllegalStateException("The Payments workspace is read-only.");
        }
    }

    private PaymentRules.Values validated(BeneficiaryInput input, String ownId)
            throws PaymentValidationException {
        List<PaymentIssue> issues = new ArrayList<>();
        PaymentRules.Values values = rules.validate(input, workspace, ownId, issues);
        if (!issues.isEmpty()) {
            throw new PaymentValidationException(issues);
        }
        return values;
    }

    private Beneficiary requireBeneficiary(String beneficiaryId) throws PaymentValidationException {
        Beneficiary beneficiary = beneficiaryId == null ? null
                : workspace.findBeneficiary(beneficiaryId);
        if (beneficiary == null) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.beneficiaryGone"));
        }
        return beneficiary;
    }

    private PaymentBatch requireDraft(String batchId) throws PaymentValidationException {
        PaymentBatch batch = batchId == null ? null : workspace.findBatch(batchId);
        if (batch == null) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.batchGone"));
        }
        if (batch.getStatus() != PaymentBatchStatus.DRAFT) {
            throw PaymentValidationException.of(
                    ServiceText.t("payments.workspace.alreadyExported", batch.getName()));
        }
        return batch;
    }

    private static void requireExecutionDate(LocalDate executionDate) throws PaymentValidationException {
        if (executionDate == null) {
            throw PaymentValidationException.of(ServiceText.t("payments.workspace.chooseDate"));
        }
    }

    /**
     * Shared whole-set line processing: every line is judged against the given
     * workspace and its beneficiary. A submitted id is kept when it names a
     * line of {@code existing} and was not already used in this set.
     *
     * @param existing the batch being edited, whose line ids are still in play;
     *     null when every line is new
     */
    private List<PaymentLine> toLines(PaymentsWorkspace in, List<PaymentLineInput> inputs,
                                      PaymentBatch existing) throws PaymentValidationException {
        List<PaymentIssue> issues = new ArrayList<>();
        List<PaymentLine> lines = new ArrayList<>();
        Set<String> usedIds = new HashSet<>();
        int position = 0;
        // A null list is treated as empty, which gives a batch with no lines.
        for (PaymentLineInput input : inputs == null ? Collections.<PaymentLineInput>emptyList()
                : inputs) {
            // Positions start at 1 and count every submitted line, including rejected ones, so
            // messages match the row the user sees.
            position++;
            String lineId;
            // A submitted id is kept only if the edited batch has a line with it and it has not
            // appeared earlier in this list. A repeated id is kept on its first use; later uses
            // get fresh ids. usedIds.add runs only when the earlier tests pass, so unknown ids
            // never mark a real id as used.
            if (existing != null && input.lineId != null
                    && existing.findLine(input.lineId) != null && usedIds.add(input.lineId)) {
                lineId = input.lineId;
            } else {
                lineId = newId();
            }
            Beneficiary beneficiary = input.beneficiaryId == null ? null
                    : in.findBeneficiary(input.beneficiaryId);
            // Without a beneficiary the line cannot be checked further; the loop moves on and
            // collects the problems of the other lines.
            if (beneficiary == null) {
                issues.add(new PaymentIssue(lineId,
                        ServiceText.t("payments.workspace.lineBeneficiaryGone", String.valueOf(position))));
                continue;
            }
            String number = String.valueOf(position);
            String name = beneficiary.getName();
            // A failed parse leaves the amount null. Such a line is never returned, because any
            // issue makes the call throw below.
            String amount = null;
            try {
                amount = Amounts.canonical(input.amount);
            } catch (IllegalArgumentException e) {
                issues.add(new PaymentIssue(lineId,
                        ServiceText.t("payments.workspace.lineProblem", number, name, e.getMessage())));
            }
            String remittance = PaymentRules.trim(input.remittance);
            for (String problem : rules.remittanceProblems(remittance)) {
                issues.add(new PaymentIssue(lineId,
                        ServiceText.t("payments.workspace.lineProblem", number, name, problem)));
            }
            lines.add(new PaymentLine(lineId, beneficiary.getId(), amount, remittance));
        }
        // All issues are collected before throwing, so one call reports every bad line and nothing
        // is built from a partly valid set.
        if (!issues.isEmpty()) {
            throw new PaymentValidationException(issues);
        }
        return lines;
    }

    private static List<PaymentLineInput> inputsOf(PaymentBatch batch) {
        List<PaymentLineInput> inputs = new ArrayList<>();
        for (PaymentLine line : batch.getLines()) {
            inputs.add(new PaymentLineInput(line.getId(), line.getBeneficiaryId(),
                    line.getAmount(), line.getRemittance()));
        }
        return inputs;
    }

    private static int indexOfLine(PaymentBatch batch, String lineId) throws PaymentValidationException {
        List<PaymentLine> lines = batch.getLines();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getId().equals(lineId)) {
                return i;
            }
        }
        throw PaymentValidationException.of(ServiceText.t("payments.workspace.lineGone", batch.getName()));
    }

    private static BeneficiaryUsage usageOf(PaymentsWorkspace workspace, String beneficiaryId) {
        int drafts = 0;
        int exported = 0;
        for (PaymentBatch batch : workspace.batches()) {
            if (!includes(batch, beneficiaryId)) {
                continue;
            }
            if (batch.getStatus() == PaymentBatchStatus.DRAFT) {
                drafts++;
            } else {
                // Any status other than DRAFT counts as exported.
                exported++;
            }
        }
        return new BeneficiaryUsage(drafts, exported);
    }

    private static boolean includes(PaymentBatch batch, String beneficiaryId) {
        for (PaymentLine line : batch.getLines()) {
            if (line.getBeneficiaryId().equals(beneficiaryId)) {
                return true;
            }
        }
        return false;
    }

    private static int indexOfBeneficiary(PaymentsWorkspace workspace, String beneficiaryId) {
        List<Beneficiary> beneficiaries = workspace.beneficiaries();
        for (int i = 0; i < beneficiaries.size(); i++) {
            if (beneficiaries.get(i).getId().equals(beneficiaryId)) {
                return i;
            }
        }
        // Callers have already found the beneficiary in the committed workspace, and the copy
        // holds the same ids, so reaching this line means the state is inconsistent.
        throw new IllegalStateException("Unknown beneficiary " + beneficiaryId);
    }

    private static int indexOfBatch(PaymentsWorkspace workspace, String batchId) {
        List<PaymentBatch> batches = workspace.batches();
        for (int i = 0; i < batches.size(); i++) {
            if (batches.get(i).getId().equals(batchId)) {
                return i;
            }
        }
        // Callers have already checked the batch exists, so this only signals an inconsistent
        // state.
        throw new IllegalStateException("Unknown payment batch " + batchId);
    }

    private static PainVersion versionOrDefault(PainVersion version) {
        // A null version picks PAIN_001_001_09.
        return version == null ? PainVersion.PAIN_001_001_09 : version;
    }

    private static String draftName(String name, LocalDate executionDate) {
        String trimmed = PaymentRules.trim(name);
        // A blank name falls back to "Payments " followed by the date in ISO yyyy-MM-dd form.
        return trimmed != null ? trimmed : "Payments " + executionDate;
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Called after every save that changes the workspace.
     */
    public interface ChangeListener {

        /**
         * @param exported whether the change completed an export
         */
        void committed(boolean exported);
    }
}
