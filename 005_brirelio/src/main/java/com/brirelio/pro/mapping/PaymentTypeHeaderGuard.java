package com.brirelio.pro.mapping;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Detects an input whose <em>header row</em> is manifestly a direct-debit
 * input, so that credit-transfer generation from it can be refused.
 *
 * <p>The guard triggers <em>only</em> when <em>all</em> the discriminating
 * headers {@code mandate_id} + {@code mandate_signature_date} +
 * {@code sequence_type} are present.</p>
 */
public final class PaymentTypeHeaderGuard {

    /**
     * These are kept lower-case because they are compared with normalized headers. A mixed-case
     * entry here would never match.
     */
    private static final String[] DIRECT_DEBIT_ONLY_HEADERS = {
            "mandate_id", "mandate_signature_date", "sequence_type"
    };

    /** Localized message for a direct-debit input processed in credit-transfer mode. */
    public static String creditTransferModeMessage() {
        return ServiceText.t("mapping.directDebitInputInCreditTransferMode");
    }

    /** Command-line message for a direct-debit input processed in credit-transfer mode. */
    public static final String CREDIT_TRANSFER_MODE_MESSAGE_CLI =
            "This input appears to contain Direct Debit transactions. Use --type=dd to generate a Direct Debit file.";

    private PaymentTypeHeaderGuard() {
    }

    /**
     * {@code true} when the header row is manifestly that of a direct-debit
     * input: the three discriminating headers are <em>all</em> present
     * (normalized comparison: trimmed, case-insensitive).
     */
    public static boolean looksLikeDirectDebit(List<String> headers) {
        // A null header list is not direct debit, and no exception is thrown.
        if (headers == null) {
            return false;
        }
        Set<String> normalized = new HashSet<>();
        for (String header : headers) {
            normalized.add(SourceHeaders.normalize(header));
        }
        for (String discriminating : DIRECT_DEBIT_ONLY_HEADERS) {
            // Two of the three headers are not enough. Extra columns never matter.
            if (!normalized.contains(discriminating)) {
                return false;
            }
        }
        return true;
    }

    /** Reads the header row and applies {@link #looksLikeDirectDebit(List)}. */
    public static boolean looksLikeDirectDebit(Path csvFile) throws IOException {
        // Header reading failures, such as empty input, propagate as IOException instead of
        // answering false.
        return looksLikeDirectDebit(SourceHeaders.read(csvFile));
    }

    /** Reads the header row from a reader and applies {@link #looksLikeDirectDebit(List)}. */
    public static boolean looksLikeDirectDebit(Reader reader) throws IOException {
        return looksLikeDirectDebit(SourceHeaders.read(reader));
    }
}
