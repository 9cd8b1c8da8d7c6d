package com.brirelio.pro.migration.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirelio.pro.migration.convert.MigrationConversionFinding;
import com.brirelio.pro.migration.convert.MigrationConversionFindingCode;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationRunServiceTest {

    private static final String DBTR = "<Dbtr><Nm>ACME</Nm></Dbtr><DbtrAcct><Id><IBAN>DE89370400440532013000</IBAN>"
            + "</Id></DbtrAcct><DbtrAgt><FinInstnId><BIC>COBADEFFXXX</BIC></FinInstnId></DbtrAgt>";
    private static final String CDTR = "<Cdtr><Nm>Alice</Nm></Cdtr><CdtrAcct><Id>"
            + "<IBAN>FR1420041010050500013M02606</IBAN></Id></CdtrAcct>";

    @TempDir
    Path dir;

    private static String tx(String e2e, String ccy, String amount, String creditor) {
        return "<CdtTrfTxInf><PmtId><EndToEndId>" + e2e + "</EndToEndId></PmtId><Amt><InstdAmt Ccy=\"" + ccy + "\">"
                + amount + "</InstdAmt></Amt>" + creditor + "<RmtInf><Ustrd>Invoice " + e2e + "</Ustrd></RmtInf>"
                + "</CdtTrfTxInf>";
    }

    private static String pain03(String transactions) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.001.001.03\">"
                + "<CstmrCdtTrfInitn><GrpHdr><MsgId>MSG-03</MsgId><CreDtTm>2024-05-01T10:00:00</CreDtTm><NbOfTxs>2</NbOfTxs>"
                + "<CtrlSum>150.50</CtrlSum><InitgPty><Nm>ACME</Nm></InitgPty></GrpHdr><PmtInf><PmtInfId>PI-1</PmtInfId>"
                + "<PmtMtd>TRF</PmtMtd><BtchBookg>true</BtchBookg><NbOfTxs>2</NbOfTxs><CtrlSum>150.50</CtrlSum><PmtTpInf>"
                + "<SvcLvl><Cd>SEPA</Cd></SvcLvl></PmtTpInf><ReqdExctnDt>2024-05-02</ReqdExctnDt>" + DBTR
                + "<ChrgBr>SLEV</ChrgBr>" + transactions + "</PmtInf></CstmrCdtTrfInitn></Document>";
    }

    private MigrationRunResult run(String xml) throws Exception {
        Path source = dir.resolve("source.xml");
        Files.writeString(source, xml);
        return new MigrationRunService().run(source, dir.resolve("target.xml"), MigrationRunOptions.defaults());
    }

    private void assertConverted(MigrationRunResult r, SepaSchema target, int count, String sum) throws Exception {
        assertTrue(r.getPresentationState().isSuccess(), r.getOutcome() + ": " + r.getConversionFindings().size());
        assertEquals(target, r.getTargetSchema());
        assertTrue(new XsdValidator().validate(r.getOutputPath(), target).isValid());
        assertEquals(count, r.getRecomputedTransactionCount());
        assertEquals(0, new BigDecimal(sum).compareTo(r.getRecomputedControlSum()));
        String out = Files.readString(r.getOutputPath());
        assertTrue(out.contains("<NbOfTxs>" + count + "</NbOfTxs>"), out);
        assertTrue(r.isAddressReadinessAttempted());
    }

    @Test
    void pain00103MigratesTo09WithTheSamePayments() throws Exception {
        MigrationRunResult r = run(pain03(tx("E2E-1", "EUR", "100.00", CDTR) + tx("E2E-2", "EUR", "50.50", CDTR)));
        assertConverted(r, SepaSchema.PAIN_001_001_09, 2, "150.50");
        String out = Files.readString(r.getOutputPath());
        assertTrue(out.contains("<PmtInfId>PI-1</PmtInfId>") && out.contains("<EndToEndId>E2E-2</EndToEndId>")
                && out.contains("<InstdAmt Ccy=\"EUR\">50.50</InstdAmt>") && out.contains("<ReqdExctnDt><Dt>2024-05-02</Dt>"));
    }

    @Test
    void pain00102MigratesTo09WithDerivedPaymentInformationId() throws Exception {
        MigrationRunResult r = run("<?xml version=\"1.0\"?><Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.001.001.02\">"
                + "<pain.001.001.02><GrpHdr><MsgId>MSG-02</MsgId><CreDtTm>2024-05-01T10:00:00</CreDtTm>"
                + "<BtchBookg>false</BtchBookg><NbOfTxs>1</NbOfTxs><CtrlSum>10.00</CtrlSum><Grpg>MIXD</Grpg>"
                + "<InitgPty><Nm>ACME</Nm></InitgPty></GrpHdr><PmtInf><PmtMtd>TRF</PmtMtd><PmtTpInf><SvcLvl>"
                + "<Cd>SEPA</Cd></SvcLvl></PmtTpInf><ReqdExctnDt>2024-05-02</ReqdExctnDt>" + DBTR
                + tx("E2E-1", "EUR", "10.00", CDTR) + "</PmtInf></pain.001.001.02></Document>");
        assertConverted(r, SepaSchema.PAIN_001_001_09, 1, "10.00");
        String out = Files.readString(r.getOutputPath());
        assertTrue(out.contains("<PmtInfId>MSG-02-1</PmtInfId>") && out.contains("<BtchBookg>false</BtchBookg>"), out);
        assertTrue(r.getConversionFindings().stream().anyMatch(
                f -> f.getCode() == MigrationConversionFindingCode.PAYMENT_INFORMATION_ID_DERIVED));
    }

    @Test
    void pain00802MigratesTo08() throws Exception {
        MigrationRunResult r = run("<?xml version=\"1.0\"?><Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.008.001.02\">"
                + "<CstmrDrctDbtInitn><GrpHdr><MsgId>MSG-08</MsgId><CreDtTm>2024-05-01T10:00:00</CreDtTm>"
                + "<NbOfTxs>1</NbOfTxs><CtrlSum>25.00</CtrlSum><InitgPty><Nm>ACME</Nm></InitgPty></GrpHdr><PmtInf>"
                + "<PmtInfId>DD-1</PmtInfId><PmtMtd>DD</PmtMtd><PmtTpInf><SvcLvl><Cd>SEPA</Cd></SvcLvl><LclInstrm>"
                + "<Cd>COR1</Cd></LclInstrm><SeqTp>RCUR</SeqTp></PmtTpInf><ReqdColltnDt>2024-05-10</ReqdColltnDt>"
                + "<Cdtr><Nm>ACME</Nm></Cdtr><CdtrAcct><Id><IBAN>DE89370400440532013000</IBAN></Id></CdtrAcct>"
                + "<CdtrAgt><FinInstnId><BIC>COBADEFFXXX</BIC></FinInstnId></CdtrAgt><ChrgBr>SLEV</ChrgBr><CdtrSchmeId>"
                + "<Id><PrvtId><Othr><Id>DE98ZZZ09999999999</Id><SchmeNm><Prtry>SEPA</Prtry></SchmeNm></Othr></PrvtId>"
                + "</Id></CdtrSchmeId><DrctDbtTxInf><PmtId><EndToEndId>E2E-D1</EndToEndId></PmtId>"
                + "<InstdAmt Ccy=\"EUR\">25.00</InstdAmt><DrctDbtTx><MndtRltdInf><MndtId>M-1</MndtId>"
                + "<DtOfSgntr>2023-01-15</DtOfSgntr></MndtRltdInf></DrctDbtTx><DbtrAgt><FinInstnId>"
                + "<BIC>BNPAFRPPXXX</BIC></FinInstnId></DbtrAgt><Dbtr><Nm>Carol</Nm></Dbtr><DbtrAcct><Id>"
                + "<IBAN>FR1420041010050500013M02606</IBAN></Id></DbtrAcct></DrctDbtTxInf></PmtInf>"
                + "</CstmrDrctDbtInitn></Document>");
        assertConverted(r, SepaSchema.PAIN_008_001_08, 1, "25.00");
        assertTrue(Files.readString(r.getOutputPath()).contains("<LclInstrm><Cd>CORE</Cd></LclInstrm><SeqTp>RCUR</SeqTp>"));
    }

    @Test
    void missingCreditorAndForeignCurrencyBlockWithoutOutput() throws Exception {
        MigrationRunResult r = run(pain03(tx("E2E-1", "EUR", "100.00", "") + tx("E2E-2", "USD", "50.50", CDTR)));
        assertEquals(MigrationRunResult.Outcome.CONVERSION_BLOCKED, r.getOutcome());
        assertEquals(MigrationBlockReason.EPC_INELIGIBLE, r.getBlockReason());
        assertFalse(r.wroteOutput());
        assertFalse(Files.exists(dir.resolve("target.xml")));
        assertTrue(r.getConversionFindings().stream().map(MigrationConversionFinding::getCode).toList().containsAll(
                java.util.List.of(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                        MigrationConversionFindingCode.CURRENCY_NOT_EUR)));
    }

    @Test
    void currentMalformedAndForeignFilesAreReportedAsSuch() throws Exception {
        assertEquals(MigrationRunResult.Outcome.MALFORMED, run("not xml <").getOutcome());
        assertEquals(MigrationRunResult.Outcome.NOT_SEPA_PAIN, run("<note xmlns=\"urn:example\"/>").getOutcome());
        MigrationRunResult first = run(pain03(tx("E2E-1", "EUR", "100.00", CDTR) + tx("E2E-2", "EUR", "50.50", CDTR)));
        Files.move(first.getOutputPath(), dir.resolve("current.xml"));
        MigrationRunResult again = new MigrationRunService().run(dir.resolve("current.xml"), dir.resolve("next.xml"),
                MigrationRunOptions.defaults());
        assertEquals(MigrationRunResult.Outcome.ALREADY_CURRENT, again.getOutcome());
    }
}
