package com.brirelio.model;

import com.brirelio.model.i18n.ModelText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Identifier of the party initiating a credit transfer, with an optional scheme code,
 * proprietary scheme name and issuer. At most one of {@code schemeCode} /
 * {@code schemeProprietary} may be set.
 *
 * <p>All fields are normalized via {@code trim()} on entry; empty values become {@code null}.
 * {@code schemeCode} is upper-cased (e.g. {@code SRET}/{@code SREN})
 * while {@code issuer} is left as entered because it is a name rather than a code.
 */
public final class InitiatingPartyIdentifier {

    /**
     * Shared cap for id, proprietary scheme name and issuer. problems() reports each overflow
     * separately, with this value as the message argument.
     */
    public static final int MAX_TEXT_LENGTH = 35;

    /**
     * This is checked against the upper-cased code, so input such as "sren" passes once of() has
     * normalized it.
     */
    private static final String SCHEME_CODE_PATTERN = "^[A-Z0-9]{1,4}$";
    private static final String SIRET_SCHEME_CODE = "SRET";
    private static final String SIREN_SCHEME_CODE = "SREN";

    private final String id;
    private final String schemeCode;
    private final String schemeProprietary;
    private final String issuer;

    private InitiatingPartyIdentifier(String id, String schemeCode, String schemeProprietary, String issuer) {
        this.id = id;
        this.schemeCode = schemeCode;
        this.schemeProprietary = schemeProprietary;
        this.issuer = issuer;
    }

    /**
     * @param id mandatory identifier value
     * @param schemeCode optional scheme code (e.g. "SREN"), mutually exclusive with {@code schemeProprietary}
     * @param schemeProprietary optional proprietary scheme name, mutually exclusive with {@code schemeCode}
     * @param issuer optional issuer of the identification
     * @return the identifier, or null when all four values are blank
     */
    public static InitiatingPartyIdentifier of(String id, String schemeCode, String schemeProprietary, String issuer) {
        // Trimming comes before the all-blank check, so whitespace-only arguments count as absent
        // and can produce a null result.
        String cleanId = trimToNull(id);
        String cleanSchemeCode = trimToNull(schemeCode);
        String cleanSchemeProprietary = trimToNull(schemeProprietary);
        String cleanIssuer = trimToNull(issuer);
        // The result is null only when all four values are blank. A blank id next to an issuer
        // still builds an instance, and its problems() reports the missing id.
        if (cleanId == null && cleanSchemeCode == null && cleanSchemeProprietary == null && cleanIssuer == null) {
            return null;
        }
        // Locale.ROOT keeps upper-casing independent of the default locale, so the same input
        // always yields the same code.
        return new InitiatingPartyIdentifier(
                cleanId,
                cleanSchemeCode == null ? null : cleanSchemeCode.toUpperCase(Locale.ROOT),
                cleanSchemeProprietary,
                cleanIssuer);
    }

    /**
     * @param id mandatory identifier value
     * @return the identifier carrying only the value (no scheme)
     */
    public static InitiatingPartyIdentifier ofId(String id) {
        return of(id, null, null, null);
    }

    public String getId() {
        return id;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public String getSchemeProprietary() {
        return schemeProprietary;
    }

    public String getIssuer() {
        return issuer;
    }

    /**
     * @return true when a scheme code or a proprietary scheme name is carried
     */
    public boolean hasScheme() {
        return schemeCode != null || schemeProprietary != null;
    }

    /**
     * @return the message used when the target schema pain.001.001.02 cannot carry the scheme
     */
    public static String schemeNotInPain00102() {
        return ModelText.t("validation.initiatingPartyIdentifier.schemeNotInPain00102");
    }

    /**
     * @return the identified problems (empty when valid)
     */
    public List<String> problems() {
        List<String> problems = new ArrayList<>();
        if (id == null) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.idRequired"));
        } else if (id.length() > MAX_TEXT_LENGTH) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.idTooLong", String.valueOf(MAX_TEXT_LENGTH)));
        }
        // Construction never rejects a conflict. Both schemes can be stored, and only problems()
        // reports it.
        if (schemeCode != null && schemeProprietary != null) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.schemeConflict"));
        }
        // The format check runs on its own, so a 5-character code gets a format problem even with
        // no scheme conflict.
        if (schemeCode != null && !schemeCode.matches(SCHEME_CODE_PATTERN)) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.schemeCodeFormat"));
        }
        if (schemeProprietary != null && schemeProprietary.length() > MAX_TEXT_LENGTH) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.schemeNameTooLong", String.valueOf(MAX_TEXT_LENGTH)));
        }
        if (issuer != null && issuer.length() > MAX_TEXT_LENGTH) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.issuerTooLong", String.valueOf(MAX_TEXT_LENGTH)));
        }
        // The SRET and SREN digit checks run after the length check. A 40-character id under SRET
        // reports both the length problem and the SIRET format problem.
        if (id != null && SIRET_SCHEME_CODE.equals(schemeCode) && !id.matches("^[0-9]{14}$")) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.siretFormat"));
        }
        if (id != null && SIREN_SCHEME_CODE.equals(schemeCode) && !id.matches("^[0-9]{9}$")) {
            problems.add(ModelText.t("validation.initiatingPartyIdentifier.sirenFormat"));
        }
        // The list is read-only, so callers must copy it before adding their own entries.
        return Collections.unmodifiableList(problems);
    }

    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InitiatingPartyIdentifier)) {
            return false;
        }
        InitiatingPartyIdentifier that = (InitiatingPartyIdentifier) other;
        return equal(id, that.id)
                && equal(schemeCode, that.schemeCode)
                && equal(schemeProprietary, that.schemeProprietary)
                && equal(issuer, that.issuer);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null fields, which matches equal() treating two nulls as equal.
        return Arrays.hashCode(new Object[] {id, schemeCode, schemeProprietary, issuer});
    }

    private static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public String toString() {
        return "InitiatingPartyIdentifier{id=" + id
                + ", schemeCode=" + schemeCode
                + ", schemeProprietary=" + schemeProprietary
                + ", issuer=" + issuer + "}";
    }
}
