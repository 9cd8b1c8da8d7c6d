package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The simulated customer import: one outcome per line, for one creditor
 * profile — nothing is written until {@link #applyTo} applies the rows
 * to a workspace.
 */
public final class CustomerImportPlan {

    private final String creditorProfileId;
    private final List<CustomerImportRow> rows;

    CustomerImportPlan(final String creditorProfileId,
                       final List<CustomerImportRow> rows) {
        this.creditorProfileId = creditorProfileId;
        // Copied then frozen, so later changes to the caller's list cannot alter the plan or its
        // outcome comparison.
        this.rows = Collections.unmodifiableList(
                new ArrayList<>(rows));
    }

    /**
     * The creditor profile the import targets.
     *
     * @return the profile id
     */
    public String getCreditorProfileId() {
        return creditorProfileId;
    }

    /**
     * The outcomes, in file order.
     *
     * @return the rows, unmodifiable
     */
    public List<CustomerImportRow> getRows() {
        return rows;
    }

    /**
     * How many rows have an outcome.
     *
     * @param kind the outcome kind
     * @return the count
     */
    public int count(final CustomerImportRow.Kind kind) {
        int count = 0;
        for (CustomerImportRow row : rows) {
            if (row.getKind() == kind) {
                count++;
            }
        }
        return count;
    }

    /**
     * The outcome counts by kind, for the summary — kinds absent from
     * the plan are present with 0.
     *
     * @return the counts
     */
    public Map<CustomerImportRow.Kind, Integer> counts() {
        final Map<CustomerImportRow.Kind, Integer> counts =
                new EnumMap<>(CustomerImportRow.Kind.class);
        // Every kind is filled, so absent kinds read 0 instead of missing and the summary needs no
        // null checks.
        for (CustomerImportRow.Kind kind : CustomerImportRow.Kind.values()) {
            counts.put(kind, Integer.valueOf(count(kind)));
        }
        return counts;
    }

    /**
     * Whether two plans settle every line identically — the test that
     * tells whether a preview must be redone.
     *
     * @param other the plan to compare
     * @return true if the outcomes match
     */
    public boolean sameOutcomeAs(final CustomerImportPlan other) {
        // Plans match only for the same profile, the same row count and equal signatures position
        // by position. The same lines in a different order count as a different outcome.
        if (other == null
                || !creditorProfileId.equals(other.creditorProfileId)
                || rows.size() != other.rows.size()) {
            return false;
        }
        for (int index = 0; index < rows.size(); index++) {
            if (!rows.get(index).outcomeSignature()
                    .equals(other.rows.get(index).outcomeSignature())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the accepted part of the plan to {@code workspace} in one
     * go: new mandates (customers created alongside), and the update
     * rows whose number is in {@code acceptedUpdateRows}.
     *
     * <p>Every accepted number must name an update row; otherwise an
     * {@link IllegalArgumentException} is thrown before a single
     * mutation.
     *
     * @param workspace  the workspace to complete
     * @param acceptedUpdateRows the row numbers whose update is accepted
     * @param now        the creation / revision time, epoch millis
     * @param newId      the identifier generator
     * @return the outcome of the apply
     */
    public CustomerImportResult applyTo(final CollectionsWorkspace workspace,
            final Collection<Integer> acceptedUpdateRows,
            final long now, final Supplier<String> newId) {
        // Validation runs as a separate pass before any mutation, so a bad number leaves the
        // workspace untouched. A null entry finds no row and is rejected too.
        for (Integer rowNumber : acceptedUpdateRows) {
            final CustomerImportRow row = row(rowNumber);
            if (row == null
                    || row.getKind() != CustomerImportRow.Kind.UPDATE) {
                throw new IllegalArgumentException(ServiceText.t(
                        "imports.rowNotProposedUpdate",
                        String.valueOf(rowNumber)));
            }
        }
        // Customers created during this apply, keyed by newCustomerKey. NEW rows sharing a key
        // attach to one customer, and the map size is the created-customer count.
        final Map<String, Customer> createdCustomers =
                new HashMap<>();
        int mandateCount = 0;
        int updatedCount = 0;
        for (CustomerImportRow row : rows) {
            if (row.getKind() == CustomerImportRow.Kind.NEW) {
                String customerId = row.customerId;
                // A null customerId means the row's customer does not exist yet and must come from
                // this apply.
                if (customerId == null) {
                    Customer created = createdCustomers.get(
                            row.newCustomerKey);
                    if (created == null) {
                        created = new Customer(newId.get(),
                                creditorProfileId,
                                row.values.getName(),
                                row.values.getExternalId(), now);
                        createdCustomers.put(row.newCustomerKey,
                                created);
                        workspace.customers().add(created);
                    }
                    customerId = created.getId();
                }
                // Every NEW row adds exactly one mandate. newId is called once per created
                // customer and once per mandate, e.g. two rows sharing a new customer use three
                // ids.
                workspace.mandates().add(new Mandate(newId.get(),
                        creditorProfileId, customerId,
                        row.values.getReference(),
                        row.values.getIban(), row.values.getBic(),
                        row.values.getSignature(), row.scheme,
                        row.status, row.values.getDefaultAmount(),
                        row.values.getRemittance(), now));
                mandateCount++;
            } else if (row.getKind() == CustomerImportRow.Kind.UPDATE
                    && acceptedUpdateRows.contains(
                            row.getRowNumber())) {
                update(workspace, row, now);
                updatedCount++;
            }
        }
        return new CustomerImportResult(createdCustomers.size(),
                mandateCount, updatedCount);
    }

    private void update(final CollectionsWorkspace workspace,
                        final CustomerImportRow row, final long now) {
        final List<Mandate> mandates = workspace.mandates();
        // Mandates are replaced in place by a revised copy, keeping list positions. If no id
        // matches, nothing changes and nothing is reported.
        for (int index = 0; index < mandates.size(); index++) {
            final Mandate current = mandates.get(index);
            if (current.getId().equals(row.matchedMandateId)) {
                mandates.set(index, current.revised(
                        row.values.getReference(), row.values.getIban(),
                        row.values.getBic(), row.values.getSignature(),
                        row.scheme, row.status,
                        row.values.getDefaultAmount(),
                        row.values.getRemittance(), now));
            }
        }
        final List<Customer> customers = workspace.customers();
        for (int index = 0; index < customers.size(); index++) {
            final Customer current = customers.get(index);
            // A customer is revised only when its name or external id actually differs, so
            // unchanged customers are not restamped with now.
            if (current.getId().equals(row.customerId)
                    && (!same(current.getName(), row.values.getName())
                            || !same(current.getExternalId(),
                                    row.values.getExternalId()))) {
                customers.set(index, current.revised(
                        row.values.getName(),
                        row.values.getExternalId(), now));
            }
        }
    }

    /**
     * Linear scan returning the first row with that number. A null number always yields null.
     */
    private CustomerImportRow row(final Integer rowNumber) {
        for (CustomerImportRow row : rows) {
            if (rowNumber != null
                    && row.getRowNumber() == rowNumber.intValue()) {
                return row;
            }
        }
        return null;
    }

    private static boolean same(final String left, final String right) {
        // Null-safe equality: two nulls are the same, and a null never equals a value.
        return left == null ? right == null : left.equals(right);
    }
}
