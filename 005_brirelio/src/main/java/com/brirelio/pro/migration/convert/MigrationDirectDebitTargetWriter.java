package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.model.MigrationDirectDebitDocument;

import java.nio.file.Path;

/** Writes an audited direct-debit document as the target XML file. */
interface MigrationDirectDebitTargetWriter {

    void write(MigrationDirectDebitDocument document, Pain08TargetMapper.Plan plan, Path target) throws Exception;
}
