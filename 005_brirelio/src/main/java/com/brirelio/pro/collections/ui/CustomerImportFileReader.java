package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.imports.CustomerImportTable;

/**
 * Reads a customer file into a table.
 */
public interface CustomerImportFileReader {

    /**
     * @throws Exception any reason the file cannot be read as a table
     */
    CustomerImportTable readCustomerImportTable(String path) throws Exception;
}
