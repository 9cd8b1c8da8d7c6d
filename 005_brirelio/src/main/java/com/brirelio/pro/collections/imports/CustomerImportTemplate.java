package com.brirelio.pro.collections.imports;

import java.util.Collections;
import java.util.List;

/**
 * Header-only CSV template for customer and mandate imports.
 */
public final class CustomerImportTemplate {

    public static final String FILE_NAME = "collections-customers-mandates-template.csv";

    private CustomerImportTemplate() {
    }

    public static List<String> headers() {
        return Collections.unmodifiableList(ImportColumns.templateHeaders(CustomerImportField.values()));
    }

    public static byte[] csv() {
        return ImportColumns.headerOnlyCsv(headers());
    }
}
