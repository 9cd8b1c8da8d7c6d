package com.brirelio.pro.collections.backup;

import java.io.IOException;

/** The file is not a supported encrypted application backup. */
public class BackupFormatException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * Raised for a wrong magic value, version, header or length, before any key derivation.
     */
    public BackupFormatException(String message) {
        super(message);
    }
}
