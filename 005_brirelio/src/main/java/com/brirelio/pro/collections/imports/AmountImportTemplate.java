/*
 * Supplies the amounts import template: headers taken from AmountImportField's template headers in
 * declaration order, and a header-only CSV built from them by ImportColumns.
 */
package com.brirelio.pro.collections.imports;

import java.util.Collections;
import java.util.List;

/**
 * Header-only CSV template for amount imports.
 */
public final class AmountImportTemplate {

    public static final String FILE_NAME = "collections-amounts-template.csv";

    private AmountImportTemplate() {
    }

    public static List<String> headers() {
        return Collections.unmodifiableList(ImportColumns.templateHeaders(AmountImportField.values()));
    }

    public static byte[] csv() {
        return ImportColumns.headerOnlyCsv(headers());
    }
}
