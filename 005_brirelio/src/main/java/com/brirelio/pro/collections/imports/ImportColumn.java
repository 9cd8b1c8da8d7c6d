package com.brirelio.pro.collections.imports;

/** A field an import file can carry, as the column-mapping step shows it. */
public interface ImportColumn {

    /** The field's name in the user's language. */
    String getLabel();

    /** The header the template writes for this field. */
    String getTemplateHeader();

    boolean isRequired();

    /** Whether a file header names this field. */
    boolean recognizes(String header);
}
