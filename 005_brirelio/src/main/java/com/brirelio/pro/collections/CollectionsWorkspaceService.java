/*
 * Keeps one committed CollectionsWorkspace in memory behind a directory lock, and every change
 * follows the same copy-then-commit pattern: check writability, validate input, edit a store.copy
 * of the workspace, and hand the copy to commit, which saves it before publishing it and notifying
 * the change listener. Most public methods are synchronized on the service, so reads, validation
 * and the commit of one call never interleave with another's. Exporting builds the XML in memory,
 * writes it under a temporary name in the archive directory, validates those bytes against the
 * XSD, moves them into place and hashes them, records the history durably, and only then copies
 * the archived file to the user's destination, checked against the recorded hash. Instances come
 * only from open, which acquires the lock first; close releases it.
 */
package com.brirelio.pro.collections;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.backup.BackupSnapshot;
import com.brirelio.pro.collections.backup.RestoreRecovery;
import com.brirelio.pro.collections.export.CollectionDocumentBuilder;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.collections.export.ExportOutcome;
import com.brirelio.pro.collections.imports.AmountImportLine;
import com.brirelio.pro.collections.imports.AmountImportMapping;
import com.brirelio.pro.collections.imports.AmountImportPlan;
import com.brirelio.pro.collections.imports.AmountImportPlanner;
import com.brirelio.pro.collections.imports.CustomerImportMapping;
import com.brirelio.pro.collections.imports.CustomerImportPlan;
import com.brirelio.pro.collections.imports.CustomerImportPlanner;
import com.brirelio.pro.collections.imports.CustomerImportResult;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.BatchStatus;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.CreditorSnapshot;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.DestinationState;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.pro.collections.repeat.RepeatPlan;
import com.brirelio.pro.collections.repeat.RepeatPlanner;
import com.brirelio.pro.collections.review.CollectionReview;
import com.brirelio.pro.collections.review.CollectionReviewer;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.collections.store.WorkspaceLoad;
import com.brirelio.pro.collections.store.WorkspaceLock;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.schema.SchemaValidationResult;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The application engine of SEPA Pro Collections. */
public final class CollectionsWorkspaceService implements Closeable {

    private static final Logger LOGGER = Logger.getLogger(CollectionsWorkspaceService.class.getName());

    /**
     * One shared generator, used only by endToEndPrefix for the random hexadecimal part of export
     * identifiers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Persistence for the workspace: loading, saving, serializing and making the deep copies that
     * every change edits.
     */
    private final CollectionsStore store;
    private final WorkspaceLock lock;
    /**
     * Resolves creditor profile identifiers; a null result is treated everywhere here as "the
     * creditor no longer exists".
     */
    private final CreditorLookup creditors;
    /**
     * Result of the single store.load at open; it supplies the initial workspace and the
     * writability flag that requireWritable and copyToDestination consult.
     */
    private final WorkspaceLoad load;

    /**
     * Used for the pre-export check, the review dry run and the real export build, so all three
     * judge a draft by the same rules.
     */
    private final CollectionDocumentBuilder builder = new CollectionDocumentBuilder();
    /**
     * Shared with the customer and amount import planners, so imported mandates are validated like
     * hand-entered ones.
     */
    private final MandateRules rules = new MandateRules();

    /**
     * Volatile because setChangeListener is not synchronized while commit reads the field inside
     * synchronized methods; null means nobody is notified.
     */
    private volatile ChangeListener changeListener;

    /**
     * The committed state; only commit replaces it, after a successful save. Every method shown
     * here reads it and mutates only copies of it.
     */
    private CollectionsWorkspace workspace;

    /**
     * Private so the only way in is open, which guarantees the lock is held and any interrupted
     * restore was settled before the workspace was loaded.
     */
    private CollectionsWorkspaceService(final CollectionsStore store, final WorkspaceLock lock,
                                        final CreditorLookup creditors, final WorkspaceLoad load) {
        this.store = store;
        this.lock = lock;
        this.creditors = creditors;
        this.load = load;
        this.workspace = load.getWorkspace();
    }

    /**
     * Opens a workspace and locks its directory.
     */
    public static CollectionsWorkspaceService open(final CollectionsStore store, final CreditorLookup creditors)
            throws IOException {
        // The lock comes first so that recovery, loading and tidying all run with exclusive use of
        // the directory.
        final WorkspaceLock lock = WorkspaceLock.acquire(store.directory());
        try {
            // A backup restore that was interrupted is settled before anything is read.
            RestoreRecovery.recover(store.directory());
            // Loaded only after recovery, so the workspace read is the one the restore left
            // behind, not a half-restored mixture.
            final WorkspaceLoad load = store.load();
            final CollectionsWorkspaceService service = new CollectionsWorkspaceService(
                    store, lock, creditors, load);
            // Only a writable workspace is ever tidied: tidying deletes files, and a read-only
            // workspace must not do that.
            if (load.isWritable()) {
                // Runs before the service is returned, so the archive directory is reconciled with
                // the loaded export records before any export can add files to it.
                service.tidyArchive();
            }
            return service;
        } catch (final IOException | RuntimeException e) {
            // A failed open must not leave the directory locked; the same exception is rethrown
            // unchanged after the lock is released.
            lock.close();
            throw e;
        }
    }

    /** Releases the directory lock. */
    @Override
    public synchronized void close() throws IOException {
        // Nothing is saved here: every change was already persisted by commit before it became
        // visible.
        lock.close();
    }

    public WorkspaceLoad getLoad() {
        return load;
    }

    public boolean isWritable() {
        return load.isWritable();
    }

    public Path directory() {
        return store.directory();
    }

    /**
     * A defensive copy of the current workspace, for the user interface to render from. It is a copy
     * so the interface can never mutate committed state behind the service's back.
     */
    public synchronized CollectionsWorkspace snapshot() {
        return store.copy(workspace);
    }

    /** Tells the user interface that committed state changed. */
    public void setChangeListener(final ChangeListener listener) {
        // Not synchronized; the volatile field makes the new listener visible to the next commit,
        // and passing null turns notifications off.
        this.changeListener = listener;
    }

    // ====================================================================================
    // Backup snapshot
    // ====================================================================================

    /**
     * Captures one consistent snapshot of the committed workspace plus its export archive. Nothing is
     * written. Refused on a read-only workspace.
     */
    public synchronized BackupSnapshot captureBackupSnapshot() throws IOException {
        // Checked before any file is read, so a read-only workspace fails fast with a user-facing
        // message instead of the IllegalStateException of requireWritable.
        if (!isWritable()) {
            throw new IOException(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.backupRefused"));
        }
        // A TreeMap keys the archives by file name, so their order in the snapshot does not depend
        // on the order of the export records.
        final java.util.Map<String, byte[]> archives = new java.util.TreeMap<String, byte[]>();
        for (final ExportRecord record : workspace.exports()) {
            // Each archive is checked for existence and checksum first; a single missing or
            // altered file aborts the whole capture, so a backup never carries bytes that disagree
            // with its history.
            final Path file = verifiedArchive(record);
            archives.put(record.getArchiveFileName(), java.nio.file.Files.readAllBytes(file));
        }
        // All counts and the serialized form come from the same committed workspace under the
        // service's monitor, so they describe exactly the bytes being backed up.
        final int mandateCount = workspace.mandates().size();
        return new BackupSnapshot(store.serialize(workspace), 1,
                archives, workspace.customers().size(), mandateCount,
                workspace.batches().size(), workspace.exports().size());
    }

    // ====================================================================================
    // Customers and mandates
    // ====================================================================================

    /**
     * Adds a customer together with their mandate, as one atomic change.
     *
     * @throws CollectionValidationException with every field problem when the user must correct it
     */
    public synchronized Mandate addCustomerWithMandate(final NewCustomerMandate input)
            throws CollectionValidationException, IOException {
        // Read-only misuse raises an unchecked IllegalStateException, separate from the
        // CollectionValidationException used for problems the user can correct.
        requireWritable();
        // The creditor is checked before any field, because field validation runs against that
        // creditor and is meaningless without it.
        if (blank(input.creditorProfileId) || creditors.findCreditor(input.creditorProfileId) == null) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.selectCreditor"));
        }
        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
        // Validation appends every problem to the list rather than stopping at the first; the null
        // passes no existing mandate id, whereas an update passes the id of the mandate being
        // edited.
        final MandateRules.Values v = rules.validate(input, workspace, input.creditorProfileId, null, issues);
        if (!issues.isEmpty()) {
            throw new CollectionValidationException(issues);
        }
        // One timestamp for both records, so the customer and its mandate carry the same creation
        // time.
        final long now = System.currentTimeMillis();
        final Customer customer = new Customer(newId(), input.creditorProfileId, v.getName(),
                v.getExternalId(), now);
        // A new mandate always starts ACTIVE; the status field of the input is read only by
        // updates.
        final Mandate mandate = new Mandate(newId(), input.creditorProfileId, customer.getId(),
                v.getReference(), v.getIban(), v.getBic(), v.getSignature(), input.scheme,
                MandateStatus.ACTIVE, v.getDefaultAmount(), v.getRemittance(), now);
        // Both records go into the same copy and one commit, so a failed save stores neither and
        // the workspace never holds a customer without its mandate.
        final CollectionsWorkspace next = store.copy(workspace);
        next.customers().add(customer);
        next.mandates().add(mandate);
        commit(next);
        return mandate;
    }

    /**
     * Replaces an ordinary mandate and its owning customer. Editing never moves the mandate to
     * another creditor.
     *
     * <p>The exported facts of a mandate that is already used by a historic XML file — its reference
     * and its scheme — are protected ({@link MandateRules#checkExportedIdentity}).</p>
     */
    public synchronized Mandate updateCustomerWithMandate(final String mandateId,
                                                          final NewCustomerMandate input)
            throws CollectionValidationException, IOException {
        requireWritable();
        // The mandate must exist in the committed workspace; a stale identifier from the interface
        // yields the mandateGone validation message.
        final Mandate current = requireMandate(mandateId);
        // May be null when the customer record is missing; the update then revises only the
        // mandate.
        final Customer customer = workspace.findCustomer(current.getCustomerId());

        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
        // Validation runs against the mandate's own creditor, not anything in the input, which is
        // how an edit can never move a mandate to another creditor.
        final MandateRules.Values v = rules.validate(input, workspace, current.getCreditorProfileId(),
                current.getId(), issues);
        // Added to the same issue list, so exported-identity problems and ordinary field problems
        // are reported to the user in one go.
        MandateRules.checkExportedIdentity(current, v.getReference(), input.scheme,
                usageOf(current.getId()), issues);
        if (!issues.isEmpty()) {
            throw new CollectionValidationException(issues);
        }

        final long now = System.currentTimeMillis();
        // A null status keeps the current one, so callers that do not show a status field leave it
        // unchanged.
        final MandateStatus status = input.status == null ? current.getStatus() : input.status;
        final Mandate revised = current.revised(v.getReference(), v.getIban(), v.getBic(),
                v.getSignature(), input.scheme, status, v.getDefaultAmount(), v.getRemittance(), now);
        final CollectionsWorkspace next = store.copy(workspace);
        // Cannot miss, because requireMandate found this identifier in the workspace the copy was
        // just made from.
        replaceMandate(next, revised);
        if (customer != null) {
            replaceCustomer(next, customer.revised(v.getName(), v.getExternalId(), now));
        }
        commit(next);
        return revised;
    }

    /**
     * Removes a mandate and its customer. Refused while the mandate is used by any collection.
     */
    public synchronized void removeCustomerWithMandate(final String mandateId)
            throws CollectionValidationException, IOException {
        requireWritable();
        final Mandate mandate = requireMandate(mandateId);
        // Counts draft and exported collections that use the mandate; any use blocks removal,
        // since a line or a history record would otherwise point at nothing.
        final MandateUsage usage = usageOf(mandateId);
        if (usage.isUsed()) {
            throw CollectionValidationException.of(removalBlockedMessage(mandate, usage));
        }
        final CollectionsWorkspace next = store.copy(workspace);
        removeById(next.mandates(), mandateId);
        // The customer goes too, unless another mandate still uses it.
        boolean customerStillUsed = false;
        // Scans the remaining mandates; a single match keeps the customer.
        for (final Mandate other : next.mandates()) {
            if (other.getCustomerId().equals(mandate.getCustomerId())) {
                customerStillUsed = true;
            }
        }
        if (!customerStillUsed) {
            // Walks backwards so that removing by index does not skip the following element, and
            // removes every customer record with that identifier.
            for (int i = next.customers().size() - 1; i >= 0; i--) {
                if (next.customers().get(i).getId().equals(mandate.getCustomerId())) {
                    next.customers().remove(i);
                }
            }
        }
        commit(next);
    }

    /**
     * Exposed so the interface can show, before a removal is attempted, why it would be blocked.
     */
    public synchronized MandateUsage usageOf(final String mandateId) {
        return MandateRules.usageOf(workspace, mandateId);
    }

    // ====================================================================================
    // Customer import and the amount import
    // ====================================================================================

    /**
     * Plans a customer import for the user to read. Nothing is written.
     *
     * @throws CollectionValidationException when the import cannot be planned at all
     */
    public synchronized CustomerImportPlan previewCustomerImport(final String creditorProfileId,
                                                                 final CustomerImportTable table,
                                                                 final CustomerImportMapping mapping)
            throws CollectionValidationException {
        // Preview and apply share planImport, so the same creditor and header checks guard both.
        return planImport(creditorProfileId, table, mapping);
    }

    /**
     * Applies a customer import that the user confirmed.
     *
     * <p>The import is planned a second time and compared with the plan the user read: if anything
     * changed in between, nothing is applied and the user is asked to preview again.</p>
     */
    public synchronized CustomerImportResult applyCustomerImport(final String creditorProfileId,
                                                                 final CustomerImportTable table,
                                                                 final CustomerImportMapping mapping,
                                                                 final CustomerImportPlan previewed,
                                                                 final Set<Integer> acceptedUpdateRows)
            throws CollectionValidationException, IOException {
        requireWritable();
        // Planned again against the current committed workspace, not against whatever state the
        // preview saw.
        final CustomerImportPlan fresh = planImport(creditorProfileId, table, mapping);
        if (!fresh.sameOutcomeAs(previewed)) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.importChanged"));
        }
        // The plan is applied to a copy, so a failure while applying discards the copy and leaves
        // committed state untouched.
        final CollectionsWorkspace next = store.copy(workspace);
        final CustomerImportResult result;
        try {
            // The identifier generator is passed in so the plan creates records with the same UUID
            // form as the rest of the service; an IllegalArgumentException from applying becomes a
            // validation message the user can read.
            result = fresh.applyTo(next, acceptedUpdateRows, System.currentTimeMillis(),
                    CollectionsWorkspaceService::newId);
        } catch (final IllegalArgumentException e) {
            throw CollectionValidationException.of(e.getMessage());
        }
        // An import that changed nothing skips the save and the listener call entirely.
        if (!result.isEmpty()) {
            commit(next);
        }
        return result;
    }

    private CustomerImportPlan planImport(final String creditorProfileId,
                                          final CustomerImportTable table,
                                          final CustomerImportMapping mapping)
            throws CollectionValidationException {
        // Same creditor check as the manual entry path, raised before the table is looked at.
        if (blank(creditorProfileId) || creditors.findCreditor(creditorProfileId) == null) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.selectCreditor"));
        }
        // The mapping is checked against the table's actual headers first; a mapping problem stops
        // planning before any row is read.
        final List<CollectionIssue> problems = mapping.problems(table.getHeaders());
        if (!problems.isEmpty()) {
            throw new CollectionValidationException(problems);
        }
        // A fresh planner for each call, sharing only the mandate rules, so no planning state
        // survives between previews.
        return new CustomerImportPlanner(rules).plan(workspace, creditorProfileId, table, mapping);
    }

    /**
     * Plans an amount import. Nothing is written.
     */
    public synchronized AmountImportPlan previewAmountImport(final String creditorProfileId,
                                                             final List<AmountImportLine> lines,
                                                             final CustomerImportTable table,
                                                             final AmountImportMapping mapping)
            throws CollectionValidationException {
        // Mirrors planImport, but the amount plan is only returned; nothing in this service
        // applies or stores it.
        if (blank(creditorProfileId) || creditors.findCreditor(creditorProfileId) == null) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.selectCreditor"));
        }
        final List<CollectionIssue> problems = mapping.problems(table.getHeaders());
        if (!problems.isEmpty()) {
            throw new CollectionValidationException(problems);
        }
        return new AmountImportPlanner(rules).plan(workspace, creditorProfileId, lines, table, mapping);
    }

    // ====================================================================================
    // Draft collections
    // ====================================================================================

    /**
     * Creates a draft collection with a generated internal name, unless the user gave one.
     *
     * @param lines the lines; every mandate must belong to {@code creditorProfileId}
     * @throws CollectionValidationException with every problem
     */
    public synchronized CollectionBatch createDraft(final String creditorProfileId, final String name,
                                                    final LocalDate collectionDate,
                                                    final DirectDebitScheme scheme,
                                                    final DirectDebitVersion version,
                                                    final List<DraftLineInput> lines)
            throws CollectionValidationException, IOException {
        requireWritable();
        if (blank(creditorProfileId) || creditors.findCreditor(creditorProfileId) == null) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.selectCreditor"));
        }
        // A null source identifier marks a draft created from scratch rather than from a repeat.
        return newDraft(creditorProfileId, name, collectionDate, scheme, version, lines, null);
    }

    /**
     * What repeating the given exported collection would do.
     *
     * @throws CollectionValidationException when the collection is gone, is not in the exported state,
     *                                       or its creditor has been removed
     */
    public synchronized RepeatPlan planRepeat(final String batchId)
            throws CollectionValidationException {
        final CollectionBatch source = workspace.findBatch(batchId);
        if (source == null) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t("collections.workspace.collectionGone"));
        }
        // Repeats start only from exported collections, because the plan is derived from the
        // export record of the source.
        if (source.getStatus() != BatchStatus.EXPORTED) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t("collections.workspace.repeatOnlyExported"));
        }
        // A source without an export identifier, or whose record is missing, is reported the same
        // way, naming the collection.
        final ExportRecord record = source.getExportId() == null
                ? null : workspace.findExport(source.getExportId());
        if (record == null) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t("collections.workspace.repeatExportGone", source.getName()));
        }
        // Checked last, after the source and its record are known, so the message can name the
        // collection whose creditor disappeared.
        requireRepeatCreditor(source);
        // Planning writes nothing, so unlike createRepeatDraft it works on a read-only workspace;
        // the reference day is today's date in the system default time zone.
        return RepeatPlanner.plan(workspace, source, record, LocalDate.now());
    }

    /**
     * Creates a new draft from a repeat plan; the source stays {@code EXPORTED}. The provenance
     * {@code sourceBatchId} rides along automatically.
     */
    public synchronized CollectionBatch createRepeatDraft(final String sourceBatchId, final String name,
                                                          final LocalDate collectionDate,
                                                          final DirectDebitVersion version,
                                                          final List<DraftLineInput> lines)
            throws CollectionValidationException, IOException {
        requireWritable();
        final CollectionBatch source = workspace.findBatch(sourceBatchId);
        // Re-checked at creation time, since the source may have changed or vanished after the
        // plan was shown.
        if (source == null || source.getStatus() != BatchStatus.EXPORTED) {
            throw CollectionValidationException.of(
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.repeatSourceGone"));
        }
        requireRepeatCreditor(source);
        // The scheme is taken from the source rather than from the caller, so a repeat always
        // keeps the scheme of the collection it repeats; the version and lines come from the
        // caller.
        return newDraft(source.getCreditorProfileId(), name, collectionDate, source.getScheme(),
                version, lines, source.getId());
    }

    private void requireRepeatCreditor(final CollectionBatch source) throws CollectionValidationException {
        if (creditors.findCreditor(source.getCreditorProfileId()) == null) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.repeatCreditorGone", source.getName()));
        }
    }

    private CollectionBatch newDraft(final String creditorProfileId, final String name,
                                     final LocalDate collectionDate, final DirectDebitScheme scheme,
                                     final DirectDebitVersion version, final List<DraftLineInput> lines,
                                     final String sourceBatchId)
            throws CollectionValidationException, IOException {
        // Creation and last-change times start equal; updateDraft later advances only the second.
        final long now = System.currentTimeMillis();
        // Every line is validated while the batch is being built and every line gets a fresh
        // identifier; a line problem throws before requireDraftFields runs, so line issues are
        // reported ahead of a missing date, scheme or version.
        final CollectionBatch batch = new CollectionBatch(newId(), creditorProfileId,
                draftName(name, collectionDate), dateOrNull(collectionDate), scheme, version,
                BatchStatus.DRAFT, toLines(lines, null, creditorProfileId), null, sourceBatchId, now, now);
        requireDraftFields(batch);
        final CollectionsWorkspace next = store.copy(workspace);
        next.batches().add(batch);
        commit(next);
        return batch;
    }

    /** Amends an existing draft. Refused once the collection has been exported. */
    public synchronized CollectionBatch updateDraft(final String batchId, final String name,
                                                    final LocalDate collectionDate,
                                                    final DirectDebitScheme scheme,
                                                    final DirectDebitVersion version,
                                                    final List<DraftLineInput> lines)
            throws CollectionValidationException, IOException {
        requireWritable();
        final CollectionBatch current = requireDraft(batchId);
        // Identity, creditor, repeat provenance and creation time are carried over; the export
        // identifier is reset to null, and lines for the same mandate keep their earlier
        // identifiers.
        final CollectionBatch updated = new CollectionBatch(current.getId(), current.getCreditorProfileId(),
                draftName(name, collectionDate), dateOrNull(collectionDate), scheme, version,
                BatchStatus.DRAFT, toLines(lines, current, current.getCreditorProfileId()), null,
                current.getSourceBatchId(), current.getCreatedAt(), System.currentTimeMillis());
        requireDraftFields(updated);
        final CollectionsWorkspace next = store.copy(workspace);
        // The index is looked up in the copy; requireDraft already proved the batch exists, so
        // indexOfBatch does not throw here.
        next.batches().set(indexOfBatch(next, batchId), updated);
        commit(next);
        return updated;
    }

    /** Deletes a draft. An exported collection is history and can never be deleted. */
    public synchronized void deleteDraft(final String batchId) throws CollectionValidationException,
            IOException {
        requireWritable();
        // requireDraft rejects both a missing collection and an exported one, so history can never
        // be deleted through this path.
        requireDraft(batchId);
        final CollectionsWorkspace next = store.copy(workspace);
        next.batches().remove(indexOfBatch(next, batchId));
        commit(next);
    }

    /**
     * The problems found in a draft, for the user to read before exporting.
     */
    public synchronized List<CollectionIssue> checkDraft(final String batchId)
            throws CollectionValidationException {
        final CollectionBatch batch = requireDraft(batchId);
        // Only the builder's content check runs here; the schema dry run happens in reviewDraft.
        return builder.check(workspace, batch, creditors.findCreditor(batch.getCreditorProfileId()));
    }

    public synchronized CollectionReview reviewDraft(final String batchId)
            throws CollectionValidationException {
        final CollectionBatch batch = requireDraft(batchId);
        final CreditorProfile creditor = creditors.findCreditor(batch.getCreditorProfileId());
        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>(
                builder.check(workspace, batch, creditor));
        // The XML dry run is attempted only when the content check found nothing, since a draft
        // with content problems may not build at all.
        if (issues.isEmpty()) {
            issues.addAll(dryRun(batch, creditor));
        }
        return CollectionReviewer.review(workspace, batch, creditor, issues);
    }

    private List<CollectionIssue> dryRun(final CollectionBatch batch, final CreditorProfile creditor) {
        Path temporary = null;
        try {
            // A fixed end-to-end prefix is used because this XML is only validated and then
            // deleted; exportDraft generates the real random prefix.
            final CollectionDocumentBuilder.BuiltCollection built = builder.build(workspace, batch,
                    creditor, "COL-00000000-000000");
            // Written to the system temporary directory, never to the archive, so a review cannot
            // leave files that tidyArchive would have to clean up.
            temporary = java.nio.file.Files.createTempFile("sepa-collection-review-", ".xml");
            final SchemaValidationResult schema = writeAndValidate(built, batch.getVersion(), temporary);
            return schema.isValid() ? new ArrayList<CollectionIssue>() : schemaIssues(schema);
        } catch (final CollectionValidationException e) {
            // Problems the builder raises as validation issues are returned as review issues
            // instead of being thrown.
            return e.getIssues();
        } catch (final Exception e) {
            // Any other failure becomes a single issue whose text falls back to the exception's
            // simple class name when it has no message.
            LOGGER.log(Level.WARNING, "Collection review could not prepare the XML", e);
            final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
            issues.add(new CollectionIssue(null, com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.xmlNotPrepared", e.getMessage() == null
                            ? e.getClass().getSimpleName() : e.getMessage())));
            return issues;
        } finally {
            // The temporary file is removed whatever happened; a failed delete is only logged, so
            // the review result still reaches the user.
            if (temporary != null) {
                try {
                    java.nio.file.Files.deleteIfExists(temporary);
                } catch (final IOException e) {
                    LOGGER.log(Level.WARNING, "Could not delete the review file " + temporary, e);
                }
            }
        }
    }

    private static SchemaValidationResult writeAndValidate(
            final CollectionDocumentBuilder.BuiltCollection built, final DirectDebitVersion version,
            final Path file) throws Exception {
        // The writer is chosen per scheme version and writes straight to the file; the file is
        // then validated, so the validated bytes are exactly the written bytes.
        com.brirelio.service.dd.DirectDebitWriter.forVersion(version).write(built.getDocument(),
                file.toString());
        return new com.brirelio.pro.schema.XsdValidator().validate(file,
                com.brirelio.pro.schema.SepaSchema.forDirectDebitVersion(version));
    }

    public synchronized ExportRecord setUploadReported(final String exportId, final boolean uploaded)
            throws IOException {
        requireWritable();
        final ExportRecord record = requireExport(exportId);
        // true records the current time as the moment of upload; false clears it to null.
        final ExportRecord revised = record.withUploadReported(uploaded
                ? Long.valueOf(System.currentTimeMillis()) : null);
        final CollectionsWorkspace next = store.copy(workspace);
        final List<ExportRecord> exports = next.exports();
        // Replaces every record with that identifier on the copy; requireExport already proved at
        // least one exists.
        for (int i = 0; i < exports.size(); i++) {
            if (exports.get(i).getId().equals(exportId)) {
                exports.set(i, revised);
            }
        }
        commit(next);
        return revised;
    }

    // ====================================================================================
    // The export boundary
    // ====================================================================================

    /**
     * Exports a draft in two distinct outcomes: archives the XML and records history inside the
     * workspace, then copies the archived XML to the chosen destination.
     *
     * <p>The archive is the file that gets checksummed; a failure while copying to the destination
     * leaves the archive and its history untouched.</p>
     *
     * @throws CollectionValidationException when a blocking problem surfaces — nothing is stored
     * @throws IOException whenever the history could not be durably recorded
     */
    public synchronized ExportOutcome exportDraft(final String batchId, final Path destination)
            throws Exception {
        // Exporting changes history, so it is refused outright on a read-only workspace before any
        // file is touched.
        requireWritable();
        final CollectionBatch batch = requireDraft(batchId);
        // Looked up again at export time; the record stores a snapshot of this creditor, so later
        // edits to the profile do not alter history.
        final CreditorProfile creditor = creditors.findCreditor(batch.getCreditorProfileId());

        // Build first, in memory, then write and validate.
        final CollectionDocumentBuilder.BuiltCollection built = builder.build(workspace, batch,
                creditor, endToEndPrefix(batch));
        // The export identifier doubles as the archive file name, so each export gets its own file
        // and tidyArchive can match files to records by name.
        final String exportId = newId();
        final String archiveName = exportId + ".xml";

        // The directory is created on first export; createDirectories does nothing when it already
        // exists.
        final Path archiveDir = store.archiveDirectory();
        java.nio.file.Files.createDirectories(archiveDir);
        final Path archived = archiveDir.resolve(archiveName);
        // The temporary name sits beside the final name in the same directory, so moveIntoPlace
        // works within one directory.
        final Path temporary = archiveDir.resolve(archiveName + ".tmp");

        // Assigned only when writing, validation, sync, move and hashing all succeed; any
        // exception leaves the method before a record is built.
        final String sha256;
        try {
            // The XML is written once, and those very bytes are validated.
            final SchemaValidationResult schema = writeAndValidate(built, batch.getVersion(), temporary);
            // An invalid document throws with one issue per schema finding, and the finally block
            // removes the temporary file, so nothing is archived or recorded.
            if (!schema.isValid()) {
                throw new CollectionValidationException(schemaIssues(schema));
            }
            // The file is synced before the move and hashed after it, so the recorded checksum is
            // computed from the file under its final archive name.
            ExportArchive.sync(temporary);
            ExportArchive.moveIntoPlace(temporary, archived);
            sha256 = ExportArchive.sha256(archived);
        } finally {
            // Only ever the temporary name: a failed save removes its own partial file and never
            // attacks a file that already exists under its real name.
            java.nio.file.Files.deleteIfExists(temporary);
        }

        // The record starts in ARCHIVED_PENDING_DESTINATION with the absolute destination path;
        // only copyToDestination moves it to SAVED.
        final ExportRecord record = new ExportRecord(exportId, batch.getId(), batch.getName(),
                CreditorSnapshot.of(creditor), batch.getScheme(), batch.getVersion(),
                batch.getCollectionDate(), built.getMessageId(), built.getTransactionCount(),
                built.getTotalAmount(), sha256, archiveName, System.currentTimeMillis(),
                destination.toAbsolutePath().toString(),
                DestinationState.ARCHIVED_PENDING_DESTINATION, built.getLines());

        final CollectionsWorkspace next = store.copy(workspace);
        // The batch change and the new record are placed in the same copy, so one commit either
        // stores both or neither.
        next.batches().set(indexOfBatch(next, batchId), batch.exported(exportId, record.getCreatedAt()));
        next.exports().add(record);
        try {
            // The history must be durable: if it cannot be written, the collection is not marked
            // exported, and the orphan archive file is deleted to avoid a confusing half-state.
            commit(next, true);
        } catch (final IOException | RuntimeException e) {
            // Runs only when the commit failed, so the deleted archive file is one no committed
            // record references.
            java.nio.file.Files.deleteIfExists(archived);
            // String.valueOf turns a null message into text instead of failing, and the cause is
            // kept for the log.
            throw new IOException(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.historyNotSaved", String.valueOf(e.getMessage())), e);
        }

        // The history is durable; everything from here on is the destination copy.
        return copyToDestination(record, archived, destination);
    }

    /**
     * Saves a further copy of an already archived export, after checking the archive's integrity.
     */
    public synchronized ExportOutcome saveCopyOfOriginal(final String exportId, final Path destination)
            throws IOException {
        // Not guarded by requireWritable: a read-only workspace can still save copies, and
        // copyToDestination then skips recording the destination.
        final ExportRecord record = requireExport(exportId);
        final Path archived = verifiedArchive(record);
        // The archive itself is never a destination, so a resave can never destroy the archived file.
        if (archived.toAbsolutePath().normalize().equals(destination.toAbsolutePath().normalize())) {
            // The comparison uses normalized absolute paths, so a destination such as
            // archive/x/../x.xml still matches archive/x.xml and is refused.
            throw new IOException(com.brirelio.service.i18n.ServiceText.t("collections.workspace.outsideArchive"));
        }
        return copyToDestination(record, archived, destination);
    }

    /** The verified bytes of an archived XML. */
    public synchronized byte[] readOriginal(final String exportId) throws IOException {
        return java.nio.file.Files.readAllBytes(verifiedArchive(requireExport(exportId)));
    }

    /**
     * Copies the archived file to the destination, checked against the archive's checksum. A copy
     * that fails leaves a valid archive and a valid record behind: the user can retry.
     */
    private ExportOutcome copyToDestination(final ExportRecord record, final Path archived,
                                            final Path destination) {
        try {
            // The copy is checked against the checksum recorded at export time, not one recomputed
            // now.
            ExportArchive.copyVerified(archived, record.getSha256(), destination);
        } catch (final IOException e) {
            LOGGER.log(Level.WARNING, "Could not save collection file copy", e);
            // A failed copy is returned as an outcome carrying a message rather than thrown,
            // because the archive and its record are already durable.
            return new ExportOutcome(record, archived, e.getMessage() == null
                    ? com.brirelio.service.i18n.ServiceText.t("collections.workspace.copyNotWritten")
                    : e.getMessage());
        }
        // Recording the destination is a convenience; the copy already succeeded, and a read-only
        // workspace cannot record anything.
        if (isWritable() && record.getDestinationState() != DestinationState.SAVED) {
            // Only a record not yet SAVED is updated; resaving a SAVED export to another place
            // leaves its stored destination path as it was.
            final ExportRecord saved = record.withDestination(destination.toAbsolutePath().toString(),
                    DestinationState.SAVED);
            final CollectionsWorkspace next = store.copy(workspace);
            final List<ExportRecord> exports = next.exports();
            for (int i = 0; i < exports.size(); i++) {
                if (exports.get(i).getId().equals(record.getId())) {
                    exports.set(i, saved);
                }
            }
            try {
                // The outcome carries the revised record only if it was committed; otherwise the
                // record as it was before the copy is returned.
                commit(next);
                return new ExportOutcome(saved, archived, null);
            } catch (final IOException e) {
                LOGGER.log(Level.WARNING, "Could not record saved destination", e);
                // The copy itself succeeded; an unrecorded destination is only logged.
                return new ExportOutcome(record, archived, null);
            }
        }
        // Reached on a read-only workspace or when the record is already SAVED; the copy succeeded
        // and the record is unchanged.
        return new ExportOutcome(record, archived, null);
    }

    private Path verifiedArchive(final ExportRecord record) throws IOException {
        // Archive files are always found by name inside the store's archive directory, never
        // through the destination path kept in the record.
        final Path archived = store.archiveDirectory().resolve(record.getArchiveFileName());
        // The message names the collection and the archive directory so the user knows where the
        // file was expected.
        if (!java.nio.file.Files.isRegularFile(archived)) {
            throw new IOException(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.archiveMissing", record.getBatchName(),
                    String.valueOf(store.archiveDirectory())));
        }
        // Any difference from the recorded checksum is reported as an altered archive, and the
        // bytes are never returned or copied.
        if (!record.getSha256().equals(ExportArchive.sha256(archived))) {
            throw new IOException(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.archiveAltered", record.getBatchName()));
        }
        return archived;
    }

    private static List<CollectionIssue> schemaIssues(final SchemaValidationResult schema) {
        // One issue per schema finding, with no field attached.
        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
        for (final com.brirelio.pro.schema.SchemaFinding finding : schema.getFindings()) {
            issues.add(new CollectionIssue(null, com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.xsdFinding", finding.getMessage())));
        }
        // An invalid result with no findings still yields one generic issue, so callers that treat
        // an empty list as valid never mistake a failed validation for success.
        if (issues.isEmpty()) {
            issues.add(new CollectionIssue(null,
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.xsdFailed")));
        }
        return issues;
    }

    // ====================================================================================
    // Internals
    // ====================================================================================

    private void commit(final CollectionsWorkspace next) throws IOException {
        // Ordinary changes report false to the listener; only exportDraft passes true.
        commit(next, false);
    }

    /**
     * Persists the workspace, then — and only then — publishes it: the committed state changes, and
     * the change listener runs. A save that fails leaves both untouched, so neither the in-memory
     * workspace nor the user interface diverges from the file.
     */
    private void commit(final CollectionsWorkspace next, final boolean exported) throws IOException {
        // Saving comes first; if it throws, the field and the listener are left untouched and the
        // caller's copy is simply dropped.
        store.save(next);
        this.workspace = next;
        // The volatile field is read once into a local, so a concurrent setChangeListener(null)
        // cannot slip in between the null check and the call.
        final ChangeListener listener = changeListener;
        if (listener != null) {
            try {
                // Runs on the caller's thread while the service's monitor is still held; a
                // listener calling back into the service re-enters that monitor on the same
                // thread.
                listener.committed(exported);
            } catch (final RuntimeException e) {
                // The change is already saved and published, so a failing listener is logged
                // rather than turning a successful commit into an error.
                LOGGER.log(Level.WARNING, "Collections change listener failed", e);
            }
        }
    }

    /** Removes archive files no export references. */
    private void tidyArchive() {
        // Built from the committed records, so only files no record names are candidates for
        // removal.
        final Set<String> referenced = new HashSet<String>();
        for (final ExportRecord record : workspace.exports()) {
            referenced.add(record.getArchiveFileName());
        }
        try {
            // Runs from open only, after the workspace is loaded and before any export can create
            // new files.
            ExportArchive.tidy(store.archiveDirectory(), referenced);
        } catch (final IOException e) {
            // A failed tidy is logged and open carries on; leftover files are harmless because
            // nothing refers to them.
            LOGGER.log(Level.WARNING, "Could not tidy the Collections archive", e);
        }
    }

    private void requireWritable() {
        // Unchecked and undeclared, unlike the validation exceptions, so callers that handle only
        // CollectionValidationException do not catch it.
        if (!isWritable()) {
            throw new IllegalStateException("The Collections workspace is read-only.");
        }
    }

    private CollectionBatch requireDraft(final String batchId) throws CollectionValidationException {
        // A null result means the collection was removed, reported with the collectionGone
        // message.
        final CollectionBatch batch = workspace.findBatch(batchId);
        if (batch == null) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t("collections.workspace.collectionGone"));
        }
        // Anything not DRAFT is refused with a message naming the collection, which protects
        // exported history from edits and deletion.
        if (batch.getStatus() != BatchStatus.DRAFT) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.alreadyExported", batch.getName()));
        }
        return batch;
    }

    private ExportRecord requireExport(final String exportId) throws IOException {
        // A missing export is an IOException here, whereas missing mandates and collections raise
        // validation exceptions.
        final ExportRecord record = workspace.findExport(exportId);
        if (record == null) {
            throw new IOException(com.brirelio.service.i18n.ServiceText.t(
                    "collections.workspace.exportGone"));
        }
        return record;
    }

    private static void requireDraftFields(final CollectionBatch batch)
            throws CollectionValidationException {
        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
        // All three fields are checked before throwing, so the user sees every missing choice at
        // once.
        if (batch.getCollectionDate() == null) {
            issues.add(new CollectionIssue(null,
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.chooseDate")));
        }
        if (batch.getScheme() == null) {
            issues.add(new CollectionIssue(null,
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.chooseScheme")));
        }
        if (batch.getVersion() == null) {
            issues.add(new CollectionIssue(null,
                    com.brirelio.service.i18n.ServiceText.t("collections.workspace.chooseVersion")));
        }
        if (!issues.isEmpty()) {
            throw new CollectionValidationException(issues);
        }
    }

    private List<BatchLine> toLines(final List<DraftLineInput> inputs, final CollectionBatch existing,
                                    final String creditorProfileId)
            throws CollectionValidationException {
        // Collects problems over all lines and throws once at the end, so one bad line does not
        // hide the others.
        final List<CollectionIssue> issues = new ArrayList<CollectionIssue>();
        final List<BatchLine> lines = new ArrayList<BatchLine>();
        // One-based, matching how the user counts lines in messages.
        int position = 0;
        for (final DraftLineInput input : inputs) {
            position++;
            // A null mandate identifier is treated like one that no longer exists, reported by
            // line position since there is no name to show.
            final Mandate mandate = input.mandateId == null
                    ? null : workspace.findMandate(input.mandateId);
            if (mandate == null) {
                issues.add(new CollectionIssue(null, com.brirelio.service.i18n.ServiceText.t(
                        "collections.workspace.lineMandateGone", String.valueOf(position))));
                continue;
            }
            final String label = labelOf(mandate);
            // Mixing creditors in one collection is refused; with the check in updateDraft this
            // keeps every line on the batch's own creditor.
            if (!mandate.getCreditorProfileId().equals(creditorProfileId)) {
                issues.add(new CollectionIssue(null,
                        com.brirelio.service.i18n.ServiceText.t("collections.workspace.otherCreditor", label)));
                continue;
            }
            String amount = null;
            try {
                // A bad amount is recorded as an issue and the loop goes on with a null amount;
                // the list is thrown away anyway because issues is no longer empty.
                amount = Amounts.canonical(input.amount);
            } catch (final IllegalArgumentException e) {
                issues.add(new CollectionIssue(null, com.brirelio.service.i18n.ServiceText.t(
                        "collections.workspace.lineProblem", label, e.getMessage())));
            }
            // A reused mandate keeps its line identifier.
            final String lineId = existingLineId(existing, input.mandateId, lines);
            // A line marked for choosing gets no sequence type; otherwise the given type is used,
            // defaulting to RCUR when none was chosen.
            final SequenceType sequence = input.sequenceToChoose ? null
                    : input.sequenceType == null ? SequenceType.RCUR : input.sequenceType;
            // The remittance text is trimmed, and blank text is stored as null.
            lines.add(new BatchLine(lineId, input.mandateId, amount, trim(input.remittance), sequence));
        }
        // Thrown only after every line has been looked at, carrying all the problems collected.
        if (!issues.isEmpty()) {
            throw new CollectionValidationException(issues);
        }
        return lines;
    }

    private static String existingLineId(final CollectionBatch existing, final String mandateId,
                                         final List<BatchLine> alreadyUsed) {
        // Only updates pass an existing batch; for a new draft this loop is skipped and every line
        // gets a fresh identifier.
        if (existing != null) {
            for (final BatchLine line : existing.getLines()) {
                // Takes the first earlier line for this mandate whose identifier is not yet used;
                // with two earlier lines A and B for one mandate, the first new line for it gets
                // A, the second gets B, and a third gets a new UUID.
                if (line.getMandateId().equals(mandateId) && !usesId(alreadyUsed, line.getId())) {
                    return line.getId();
                }
            }
        }
        return newId();
    }

    private static boolean usesId(final List<BatchLine> lines, final String id) {
        // Linear scan over the lines built so far, which keeps one identifier from being handed to
        // two lines.
        for (final BatchLine line : lines) {
            if (line.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private String labelOf(final Mandate mandate) {
        final Customer customer = workspace.findCustomer(mandate.getCustomerId());
        // The label reads as customer name followed by the mandate reference in parentheses, with
        // a fallback text when the customer record is missing.
        return (customer == null ? com.brirelio.service.i18n.ServiceText.t("collections.workspace.customerFallback") : customer.getName())
                + " (" + mandate.getReference() + ")";
    }

    private Mandate requireMandate(final String mandateId) throws CollectionValidationException {
        // A null identifier is reported as a missing mandate instead of being passed to the
        // lookup.
        final Mandate mandate = mandateId == null ? null : workspace.findMandate(mandateId);
        if (mandate == null) {
            throw CollectionValidationException.of(com.brirelio.service.i18n.ServiceText.t("collections.workspace.mandateGone"));
        }
        return mandate;
    }

    private String removalBlockedMessage(final Mandate mandate, final MandateUsage usage) {
        final String label = labelOf(mandate);
        final int drafts = usage.getDraftCollections();
        final int exported = usage.getExportedCollections();
        // Picks one of four messages: drafts only, exported only, drafts plus exactly one
        // exported, or drafts plus several exported; with 2 drafts and 1 export the third is
        // chosen with count 2.
        if (exported == 0) {
            return com.brirelio.service.i18n.ServiceText.count("collections.workspace.removeBlocked.draft", drafts, label);
        }
        if (drafts == 0) {
            return com.brirelio.service.i18n.ServiceText.count("collections.workspace.removeBlocked.exported", exported, label);
        }
        if (exported == 1) {
            return com.brirelio.service.i18n.ServiceText.count("collections.workspace.removeBlocked.draftAndOneExported", drafts, label);
        }
        return com.brirelio.service.i18n.ServiceText.count("collections.workspace.removeBlocked.draftAndExported", drafts, label, String.valueOf(exported));
    }

    private static void replaceMandate(final CollectionsWorkspace workspace, final Mandate revised) {
        final List<Mandate> mandates = workspace.mandates();
        for (int i = 0; i < mandates.size(); i++) {
            // Stops at the first match, so at most one entry is replaced.
            if (mandates.get(i).getId().equals(revised.getId())) {
                mandates.set(i, revised);
                return;
            }
        }
        // The mandate lookup already established the identifier exists — this is a contract break.
        throw new IllegalStateException("Unknown mandate " + revised.getId());
    }

    private static void replaceCustomer(final CollectionsWorkspace workspace, final Customer revised) {
        final List<Customer> customers = workspace.customers();
        for (int i = 0; i < customers.size(); i++) {
            if (customers.get(i).getId().equals(revised.getId())) {
                customers.set(i, revised);
                return;
            }
        }
        throw new IllegalStateException("Unknown customer " + revised.getId());
    }

    private static void removeById(final List<Mandate> mandates, final String mandateId) {
        // Walks backwards so removal by index does not skip the next element, removing every
        // mandate with this identifier.
        for (int i = mandates.size() - 1; i >= 0; i--) {
            if (mandates.get(i).getId().equals(mandateId)) {
                mandates.remove(i);
            }
        }
    }

    private static int indexOfBatch(final CollectionsWorkspace workspace, final String batchId) {
        final List<CollectionBatch> batches = workspace.batches();
        // Searches the given workspace, which in this service is always a fresh copy made after
        // the batch was found in the committed workspace.
        for (int i = 0; i < batches.size(); i++) {
            if (batches.get(i).getId().equals(batchId)) {
                return i;
            }
        }
        // Reaching this means the copy lacks a batch the committed workspace had a moment earlier.
        throw new IllegalStateException("Unknown collection " + batchId);
    }

    /**
     * The end-to-end prefix: the collection date and a random six-digit hexadecimal part, never
     * derived from anything the user typed.
     */
    private static String endToEndPrefix(final CollectionBatch batch) {
        // The stored ISO date is reformatted from yyyy-MM-dd to yyyyMMdd; drafts created or
        // updated here always carry a date because requireDraftFields rejects a missing one.
        final String date = LocalDate.parse(batch.getCollectionDate())
                .format(DateTimeFormatter.BASIC_ISO_DATE);
        // nextInt(0x1000000) yields 0 to 16777215, which %06X pads to six uppercase hex digits,
        // for example 255 becomes 0000FF; the whole prefix is 19 characters, the same length as
        // the dry-run placeholder.
        return "COL-" + date + "-" + String.format("%06X", RANDOM.nextInt(0x1000000));
    }

    private static String draftName(final String name, final LocalDate collectionDate) {
        // A non-blank user name wins, trimmed.
        final String trimmed = trim(name);
        if (trimmed != null) {
            return trimmed;
        }
        // Without a name the collection is called "Collection " plus the ISO date; a missing date
        // never reaches storage, since requireDraftFields then rejects the batch.
        return "Collection " + (collectionDate == null ? "" : collectionDate.toString()).trim();
    }

    private static String dateOrNull(final LocalDate date) {
        // Dates are stored as ISO strings, which endToEndPrefix parses back with LocalDate.parse.
        return date == null ? null : date.toString();
    }

    private static String trim(final String value) {
        // Null stays null, and text that trims to empty also becomes null, so callers test only
        // for null.
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static boolean blank(final String value) {
        // Treats whitespace-only text the same as null or empty.
        return value == null || value.trim().isEmpty();
    }

    private static String newId() {
        // Random UUID strings identify customers, mandates, collections, lines and exports alike.
        return UUID.randomUUID().toString();
    }

    /** Announced only once the committed state has changed. */
    public interface ChangeListener {

        /**
         * @param exportCommitted whether an export history record was just committed
         */
        void committed(boolean exportCommitted);
    }
}
