/*
 * Checks a proposed backup password and its confirmation against fixed rules, and generates random
 * hyphen-grouped passwords from a reduced alphabet using SecureRandom.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.view.i18n.Ui;

import java.security.SecureRandom;

/**
 * The backup password rules and generator.
 */
final class BackupPasswords {

    /** Unambiguous uppercase and digits. */
    private static final char[] ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789".toCharArray();
    /**
     * Five groups of five give 25 random characters plus 4 hyphens, 29 in all.
     */
    private static final int GROUPS = 5;
    private static final int GROUP_LENGTH = 5;

    private static final SecureRandom RANDOM = new SecureRandom();

    private BackupPasswords() {
    }

    /** Why this password is rejected, or null when it may be used. */
    static String problem(char[] password, char[] confirmation) {
        // Rules are checked in order, so a short password reports its length even if the
        // confirmation also differs.
        if (password == null || password.length < 12) {
            return Ui.t("backup.password.tooShort", 12);
        }
        // Twelve spaces pass the length check but fail here, because trim leaves nothing.
        if (new String(password).trim().isEmpty()) {
            return Ui.t("backup.password.onlySpaces");
        }
        // A null confirmation never equals the non-null password, so it reports a mismatch.
        if (!java.util.Arrays.equals(password, confirmation)) {
            return Ui.t("backup.password.mismatch");
        }
        return null;
    }

    /** Groups of unambiguous characters, hyphen-separated. */
    static char[] generate() {
        // 5 × 5 + 4 = 29 slots, for example XXXXX-XXXXX-XXXXX-XXXXX-XXXXX.
        char[] password = new char[GROUPS * GROUP_LENGTH + GROUPS - 1];
        int i = 0;
        for (int group = 0; group < GROUPS; group++) {
            if (group > 0) {
                password[i++] = '-';
            }
            for (int c = 0; c < GROUP_LENGTH; c++) {
                // Each character is drawn uniformly from the 31-symbol alphabet; at 29 characters
                // the result always passes the length check.
                password[i++] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
            }
        }
        return password;
    }
}
