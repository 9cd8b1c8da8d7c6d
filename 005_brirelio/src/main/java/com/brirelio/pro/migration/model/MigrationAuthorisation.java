package com.brirelio.pro.migration.model;

/** A group-header authorisation, either a code or a proprietary text. */
public final class MigrationAuthorisation {

    private final String code;
    private final String proprietary;

    private MigrationAuthorisation(String code, String proprietary) {
        this.code = code;
        this.proprietary = proprietary;
    }

    public static MigrationAuthorisation code(String code) {
        return new MigrationAuthorisation(code, null);
    }

    public static MigrationAuthorisation proprietary(String proprietary) {
        return new MigrationAuthorisation(null, proprietary);
    }

    public String getCode() {
        return code;
    }

    public String getProprietary() {
        return proprietary;
    }
}
