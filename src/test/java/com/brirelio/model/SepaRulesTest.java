package com.brirelio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirelio.model.dd.CreditorIdValidator;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.service.XmlCharacterValidation;
import com.brirelio.service.i18n.ServiceMessageInterpolator;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;

import org.junit.jupiter.api.Test;

/** The rules the generation rests on: account and creditor identifiers, sequence types, characters. */
class SepaRulesTest {

    @Test
    void ibanNeedsCountryLengthAndCheckDigits() {
        assertTrue(IbanValidator.isValidIban("fr76 3000 6000 0112 3456 7890 189"));
        assertTrue(IbanValidator.isValidIban("DE89370400440532013000"));
        assertFalse(IbanValidator.isValidIban("DE89370400440532013001"), "check digits");
        assertFalse(IbanValidator.isValidIban("DE8937040044053201300"), "German length");
        assertFalse(IbanValidator.isValidIban("1234"));
    }

    @Test
    void bicIsEightOrElevenCharacters() {
        BicValidator bic = new BicValidator();
        assertTrue(bic.isValid("BNPAFRPP", null));
        assertTrue(bic.isValid("cobadeffxxx", null));
        assertTrue(bic.isValid("", null), "optional");
        assertFalse(bic.isValid("BNPAFRP", null));
        assertFalse(bic.isValid("BNPA1RPP", null), "country letters");
    }

    @Test
    void creditorIdChecksItsDigitsWithoutTheBusinessCode() {
        assertTrue(CreditorIdValidator.isValidCreditorId("FR72ZZZ123456"));
        assertTrue(CreditorIdValidator.isValidCreditorId("DE98 ZZZ 09999999999"));
        assertTrue(CreditorIdValidator.isValidCreditorId("FR72ABC123456"), "business code is not checked");
        assertFalse(CreditorIdValidator.isValidCreditorId("FR73ZZZ123456"));
    }

    @Test
    void sequenceTypesParseLooselyInBlockOrder() {
        assertEquals(SequenceType.RCUR, SequenceType.fromCode(" rcur "));
        assertNull(SequenceType.fromCode("FIRST"));
        assertTrue(SequenceType.FRST.compareTo(SequenceType.RCUR) < 0);
    }

    @Test
    void addressProblemsAreReportedOnTheirPart() {
        Creditor creditor = new Creditor("Alice");
        creditor.setPostalAddress(new PostalAddress("Main street", null, null, null, "France"));
        Set<ConstraintViolation<Creditor>> violations = ServiceMessageInterpolator.newValidator().validate(creditor);
        assertEquals(Set.of("postalAddress.town", "postalAddress.country"),
                violations.stream().map(v -> v.getPropertyPath().toString()).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    void charactersXmlCannotCarryAreFoundByColumn() {
        CreditTransferTransactionInformation row = new CreditTransferTransactionInformation(
                new PaymentIdentification("E2E\u0001"), new Amount(new InstructedAmount("1.00")));
        row.setRemittanceInformation(new RemittanceInformation("Tab\tand new line\n are fine \uD83D\uDE00"));
        List<XmlCharacterValidation.Finding> findings = XmlCharacterValidation.scan(row);
        assertEquals(1, findings.size());
        assertEquals("end_to_end_id", findings.get(0).getFieldKey());
        assertEquals("\u00e9", SepaCharacterSet.firstUnsupportedTextChar("Caf\u00e9"));
        assertEquals("U+0009", SepaCharacterSet.firstProblematicControlChar("a\tb"));
    }
}
