package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.model.MigrationDocument;

import java.nio.file.Path;

/** Writes an audited credit-transfer document as the target XML file. */
interface MigrationTargetWriter {

    void write(MigrationDocument document, Pain09TargetMapper.Plan plan, Path target) throws Exception;
}
