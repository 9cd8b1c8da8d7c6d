/*
 * Lists the problems of a debtor or creditor profile as localized messages instead of stopping at
 * the first one. An empty list means the profile is valid. ProfileStore uses these checks both
 * before saving and when loading entries, so the same rules apply to stored and new profiles.
 */
package com.brirelio.pro.profile;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared validation of debtor and creditor payment profiles.
 */
public final class ProfileValidation {

    private ProfileValidation() {
    }

    /**
     * A null profile yields a single message. Otherwise the id, display name, debtor name, IBAN,
     * BIC and initiating party name must each be non-blank, and an identifier, if present, must
     * carry a value.
     */
    public static List<String> debtorProblems(DebtorProfile profile) {
        List<String> problems = new ArrayList<>();
        if (profile == null) {
            problems.add(ServiceText.t("profile.problem.debtorMissing"));
            return problems;
        }
        requireId(profile.getId(), problems);
        requireField(profile.getName(), ServiceText.t("profile.problem.nameMissing"), problems);
        requireField(profile.getDebtorName(), ServiceText.t("profile.problem.debtorNameRequired"), problems);
        requireField(profile.getIban(), ServiceText.t("profile.problem.debtorIbanRequired"), problems);
        requireField(profile.getBic(), ServiceText.t("profile.problem.debtorBicRequired"), problems);
        requireField(profile.getInitiatingPartyName(), ServiceText.t("profile.problem.initiatingPartyNameRequired"), problems);
        requireIdentifierValue(profile.getInitiatingPartyIdentifier(), problems);
        return problems;
    }

    /**
     * Unlike the debtor rules, BIC and initiating party name are not checked, while the creditor
     * id is required.
     */
    public static List<String> creditorProblems(CreditorProfile profile) {
        List<String> problems = new ArrayList<>();
        if (profile == null) {
            problems.add(ServiceText.t("profile.problem.creditorMissing"));
            return problems;
        }
        requireId(profile.getId(), problems);
        requireField(profile.getName(), ServiceText.t("profile.problem.nameMissing"), problems);
        requireField(profile.getCreditorName(), ServiceText.t("profile.problem.creditorNameRequired"), problems);
        requireField(profile.getIban(), ServiceText.t("profile.problem.creditorIbanRequired"), problems);
        requireField(profile.getCreditorId(), ServiceText.t("profile.problem.creditorIdRequired"), problems);
        requireIdentifierValue(profile.getInitiatingPartyIdentifier(), problems);
        return problems;
    }

    /**
     * A missing identifier is allowed. Only a present identifier with a null id is flagged, and
     * since the test is for null only, whitespace passes this check.
     */
    private static void requireIdentifierValue(InitiatingPartyIdentifier identifier, List<String> problems) {
        if (identifier != null && identifier.getId() == null) {
            problems.add(ServiceText.t("profile.problem.identifierValueRequired"));
        }
    }

    private static void requireId(String id, List<String> problems) {
        if (isBlank(id)) {
            problems.add(ServiceText.t("profile.problem.idMissing"));
        }
    }

    private static void requireField(String value, String message, List<String> problems) {
        if (isBlank(value)) {
            problems.add(message);
        }
    }

    /**
     * Null, empty and whitespace-only text all count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
