/*
 * Decides how one source party-identifier entry is expressed in the target: as a BIC, as an Othr
 * identifier with optional scheme code, proprietary scheme and issuer, or as a blocking case with
 * no target form. classify rejects entries with no scheme or a blank value, then applies
 * organisation rules or person rules depending on the party kind. Those rules check a few fixed
 * scheme names and then look up two static tables that map source scheme names to target scheme
 * codes. The chosen outcome comes back as an Arm, whose flags say whether conversion must stop and
 * whether the value was reshaped.
 */
package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.model.MigrationIdEntry;
import com.brirelio.pro.migration.model.MigrationPartyIdentification;

import java.util.HashMap;
import java.util.Map;

final class IdentifierArmMapping {

    /**
     * Each Arm comes from exactly one of the three factories, so a blocking arm carries only its
     * label, a BIC arm only anyBic, and an Othr arm only the othr fields.
     */
    static final class Arm {
        final boolean blocking;
        /**
         * True when the source scheme was reshaped into Othr, either through a table code or by
         * turning PrtryId into a bare Othr. False for BIC arms and for source entries that were
         * already Othr.
         */
        final boolean normalized;
        final String anyBic;
        final String othrId;
        final String othrSchemeCode;
        final String othrSchemeProprietary;
        final String othrIssuer;
        /**
         * The source scheme name, kept for messages. For blocking arms it can be null when the
         * entry had no scheme.
         */
        final String schemeLabel;

        private Arm(boolean blocking, boolean normalized, String anyBic, String othrId,
                String othrSchemeCode, String othrSchemeProprietary, String othrIssuer,
                String schemeLabel) {
            this.blocking = blocking;
            this.normalized = normalized;
            this.anyBic = anyBic;
            this.othrId = othrId;
            this.othrSchemeCode = othrSchemeCode;
            this.othrSchemeProprietary = othrSchemeProprietary;
            this.othrIssuer = othrIssuer;
            this.schemeLabel = schemeLabel;
        }

        static Arm blocking(String schemeLabel) {
            return new Arm(true, false, null, null, null, null, null, schemeLabel);
        }

        /**
         * The label is always "AnyBIC", whether the source scheme was BIC, BICOrBEI or AnyBIC.
         */
        static Arm bic(String value) {
            return new Arm(false, false, value, null, null, null, null, "AnyBIC");
        }

        static Arm othr(boolean normalized, String id, String schemeCode,
                String schemeProprietary, String issuer, String schemeLabel) {
            return new Arm(false, normalized, null, id, schemeCode,
                    schemeProprietary, issuer, schemeLabel);
        }
    }

    /**
     * A missing scheme or a null or whitespace-only value blocks before the kind is checked; for
     * example, value "  " under "TaxIdNb" yields a blocking arm. Any kind other than ORGANISATION,
     * including null, goes to the person rules.
     */
    static Arm classify(MigrationPartyIdentification.Kind kind, MigrationIdEntry entry) {
        String scheme = entry.getScheme();
        String value = entry.getValue();
        if (scheme == null || value == null || value.trim().isEmpty()) {
            return Arm.blocking(scheme);
        }
        if (kind == MigrationPartyIdentification.Kind.ORGANISATION) {
            return classifyOrganisation(scheme, entry);
        }
        return classifyPerson(scheme, entry);
    }

    private static Arm classifyOrganisation(String scheme, MigrationIdEntry entry) {
        // For organisations, these three BIC-style scheme names all map to the single AnyBIC
        // field.
        if ("BIC".equals(scheme) || "BICOrBEI".equals(scheme) || "AnyBIC".equals(scheme)) {
            return Arm.bic(entry.getValue());
        }
        // An Othr source is copied as given, with its own scheme code, proprietary scheme and
        // issuer, and is not marked normalized.
        if ("Othr".equals(scheme)) {
            return Arm.othr(false, entry.getValue(), entry.getSchemeCode(),
                    entry.getSchemeProprietary(), entry.getIssuer(), scheme);
        }
        // PrtryId keeps its value and issuer but gets no scheme code or proprietary scheme, and is
        // flagged as normalized.
        if ("PrtryId".equals(scheme)) {
            return Arm.othr(true, entry.getValue(), null, null, entry.getIssuer(), scheme);
        }
        // For example, "DUNS" becomes Othr with code "DUNS", and "TaxIdNb" becomes code "TXID". A
        // scheme that is in no rule and not in the table blocks.
        String code = ORG_SCHEME_CODES.get(scheme);
        if (code != null) {
            return Arm.othr(true, entry.getValue(), code, null, entry.getIssuer(), scheme);
        }
        return Arm.blocking(scheme);
    }

    private static Arm classifyPerson(String scheme, MigrationIdEntry entry) {
        if ("Othr".equals(scheme)) {
            return Arm.othr(false, entry.getValue(), entry.getSchemeCode(),
                    entry.getSchemeProprietary(), entry.getIssuer(), scheme);
        }
        // For example, "PsptNb" becomes Othr with code "CCPT", flagged as normalized.
        String code = PERSON_SCHEME_CODES.get(scheme);
        if (code != null) {
            return Arm.othr(true, entry.getValue(), code, null, entry.getIssuer(), scheme);
        }
        // Any other scheme (BIC, BICOrBEI, PrtryId, BEI, ...) has no person arm.
        return Arm.blocking(scheme);
    }

    /**
     * Private mutable maps, filled only by the static block below and only read after that.
     */
    private static final Map<String, String> PERSON_SCHEME_CODES =
            new HashMap<String, String>();
    /**
     * TaxIdNb appears in both tables with the same code TXID. DUNS is accepted only for
     * organisations, so a person entry with DUNS blocks.
     */
    private static final Map<String, String> ORG_SCHEME_CODES =
            new HashMap<String, String>();

    static {
        PERSON_SCHEME_CODES.put("DrvrsLicNb", "DRLC");
        PERSON_SCHEME_CODES.put("CstmrNb", "CUST");
        PERSON_SCHEME_CODES.put("SclSctyNb", "SOSE");
        PERSON_SCHEME_CODES.put("AlnRegnNb", "ARNU");
        PERSON_SCHEME_CODES.put("PsptNb", "CCPT");
        PERSON_SCHEME_CODES.put("TaxIdNb", "TXID");
        PERSON_SCHEME_CODES.put("IdntyCardNb", "NIDN");
        PERSON_SCHEME_CODES.put("MplyrIdNb", "EMPL");
        ORG_SCHEME_CODES.put("TaxIdNb", "TXID");
        ORG_SCHEME_CODES.put("DUNS", "DUNS");
    }

    private IdentifierArmMapping() { }
}
