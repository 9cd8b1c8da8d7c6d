/*
 * Holds one fixed list of target fields per payment kind and answers lookups over them. forKind
 * picks the list, and byId and requiredFor both go through it, so a null kind throws
 * IllegalArgumentException from every entry point. Labels are held as suppliers, so the text is
 * looked up each time a label is asked for and follows the current application language.
 */
package com.brirelio.pro.mapping;

import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The technical target columns of an import definition, per payment kind, with
 * their canonical header and their current display label.
 */
public final class MappingTargets {

    /**
     * Eleven fields, of which name, IBAN, BIC, amount and end_to_end_id are required and the other
     * six are optional. In every entry the id and the canonical header are the same string.
     */
    private static final List<TargetField> CREDIT_TRANSFER = Collections.unmodifiableList(Arrays.asList(
            new TargetField("name", "name", () -> ServiceText.t("mapping.target.creditTransfer.name"), true),
            new TargetField("IBAN", "IBAN", () -> ServiceText.t("mapping.target.creditTransfer.iban"), true),
            new TargetField("BIC", "BIC", () -> ServiceText.t("mapping.target.creditTransfer.bic"), true),
            new TargetField("amount", "amount", () -> ServiceText.t("mapping.target.creditTransfer.amount"), true),
            new TargetField("end_to_end_id", "end_to_end_id", () -> ServiceText.t("mapping.target.creditTransfer.endToEndId"), true),
            new TargetField("information", "information", () -> ServiceText.t("mapping.target.creditTransfer.information"), false),
            new TargetField("street", "street", () -> ServiceText.t("mapping.target.creditTransfer.street"), false),
            new TargetField("building_number", "building_number", () -> ServiceText.t("mapping.target.creditTransfer.buildingNumber"), false),
            new TargetField("postcode", "postcode", () -> ServiceText.t("mapping.target.creditTransfer.postcode"), false),
            new TargetField("town", "town", () -> ServiceText.t("mapping.target.creditTransfer.town"), false),
            new TargetField("country", "country", () -> ServiceText.t("mapping.target.creditTransfer.country"), false)));

    /**
     * Nine fields. Unlike credit transfer, BIC is optional here. The three mandate and sequence
     * fields are required, which gives seven required fields and two optional ones.
     */
    private static final List<TargetField> DIRECT_DEBIT = Collections.unmodifiableList(Arrays.asList(
            new TargetField("name", "name", () -> ServiceText.t("mapping.target.directDebit.name"), true),
            new TargetField("IBAN", "IBAN", () -> ServiceText.t("mapping.target.directDebit.iban"), true),
            new TargetField("BIC", "BIC", () -> ServiceText.t("mapping.target.directDebit.bic"), false),
            new TargetField("amount", "amount", () -> ServiceText.t("mapping.target.directDebit.amount"), true),
            new TargetField("end_to_end_id", "end_to_end_id", () -> ServiceText.t("mapping.target.directDebit.endToEndId"), true),
            new TargetField("information", "information", () -> ServiceText.t("mapping.target.directDebit.information"), false),
            new TargetField("mandate_id", "mandate_id", () -> ServiceText.t("mapping.target.directDebit.mandateId"), true),
            new TargetField("mandate_signature_date", "mandate_signature_date", () -> ServiceText.t("mapping.target.directDebit.mandateSignatureDate"), true),
            new TargetField("sequence_type", "sequence_type", () -> ServiceText.t("mapping.target.directDebit.sequenceType"), true)));

    private MappingTargets() {
    }

    /** Target fields of the given payment kind; the order is the display order. */
    public static List<TargetField> forKind(PaymentKind kind) {
        if (kind == null) {
            throw new IllegalArgumentException("The payment kind is mandatory");
        }
        // Any non-null kind other than CREDIT_TRANSFER gets the direct-debit list. Callers receive
        // the shared unmodifiable list, so any attempt to change it throws
        // UnsupportedOperationException.
        return kind == PaymentKind.CREDIT_TRANSFER ? CREDIT_TRANSFER : DIRECT_DEBIT;
    }

    /** The target field with the given identifier within the given kind, or {@code null}. */
    public static TargetField byId(PaymentKind kind, String id) {
        for (TargetField field : forKind(kind)) {
            // The id match is exact and case-sensitive, so "iban" does not find the "IBAN" field,
            // unlike header comparison. A null id matches nothing and yields null.
            if (field.getId().equals(id)) {
                return field;
            }
        }
        return null;
    }

    /** The required target fields of the given kind. */
    public static List<TargetField> requiredFor(PaymentKind kind) {
        // Builds a new modifiable list on every call, kept in display order. For DIRECT_DEBIT it
        // holds seven fields, leaving out BIC and information.
        List<TargetField> required = new ArrayList<>();
        for (TargetField field : forKind(kind)) {
            if (field.isRequired()) {
                required.add(field);
            }
        }
        return required;
    }
}
