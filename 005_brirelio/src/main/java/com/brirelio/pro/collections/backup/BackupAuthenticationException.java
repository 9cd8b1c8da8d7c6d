package com.brirelio.pro.collections.backup;

import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;

/** The password is wrong or ciphertext authenticity failed. */
public class BackupAuthenticationException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed and no cause is kept, so a wrong password and altered data give the
     * same error.
     */
    public BackupAuthenticationException() {
        super(ServiceText.t("backup.crypto.authenticationFailed"));
    }
}
