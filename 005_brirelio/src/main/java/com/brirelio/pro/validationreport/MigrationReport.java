package com.brirelio.pro.validationreport;

import com.brirelio.pro.migration.run.MigrationRunResult;

/**
 * Data-only input for the migration report: the header texts and the
 * {@link MigrationRunResult} the writer renders.
 */
public final class MigrationReport {

    private final String productName;
    private final String title;
    private final String generatedAt;
    private final MigrationRunResult result;

    /**
     * @param productName the product name shown in the header
     * @param title the report title
     * @param generatedAt the generation time pre-formatted by the caller
     * @param result the run result to report; required
     */
    public MigrationReport(String productName, String title, String generatedAt,
                           MigrationRunResult result) {
        // The result is checked once here, so the writer reads it without null checks. The header
        // texts may be null.
        if (result == null) {
            throw new IllegalArgumentException("result is required");
        }
        this.productName = productName;
        this.title = title;
        this.generatedAt = generatedAt;
        this.result = result;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    public String getGeneratedAt() {
        return generatedAt;
    }

    public MigrationRunResult getResult() {
        return result;
    }
}
