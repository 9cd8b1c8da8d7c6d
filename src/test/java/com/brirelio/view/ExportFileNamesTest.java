package com.brirelio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/** The file generator's suggested output name: a sortable stamp, then the message type. */
class ExportFileNamesTest {

    @Test
    void namesCreditTransfersAndDirectDebitsByStamp() {
        LocalDateTime moment = LocalDateTime.of(2026, 3, 7, 9, 5, 2);
        assertEquals("20260307_090502_PAIN001.xml", ExportFileNames.suggested(false, moment));
        assertEquals("20260307_090502_PAIN008.xml", ExportFileNames.suggested(true, moment));
        assertTrue(ExportFileNames.suggested(false, moment)
                .compareTo(ExportFileNames.suggested(false, moment.plusSeconds(1))) < 0);
    }
}
