/*
 * Converts a direct debit built in the shared pain.008 model into the pain.008.002 model and
 * passes the result to SepaXmlMarshaller for the output file. write calls map, which copies the
 * group header and walks every payment information block. Each block in turn maps its transactions
 * one by one, so the nesting and order of the source lists carry over to the output. No state is
 * kept: every helper is static and builds new target objects from its argument alone.
 */
package com.brirelio.service.dd;

import com.brirelio.model.pain008.Document008;
import com.brirelio.model.pain00802.Document00802;
import com.brirelio.service.SepaXmlMarshaller;

import java.util.ArrayList;
import java.util.List;

public class Pain00802Writer implements DirectDebitWriter {

    /**
     * Mapping finishes before marshalling starts, so if mapping fails this method never calls the
     * marshaller. Exceptions from either step propagate to the caller.
     */
    @Override
    public void write(final Document008 document, final String outputFile) throws Exception {
        SepaXmlMarshaller.marshal(map(document), outputFile);
    }

    /** Projects the shared pain.008 model into the dedicated pain.008.002 model. */
    static Document00802 map(final Document008 source) {
        final Document008.CustomerDirectDebitInitiation ddInitiation = source.getCustomerDirectDebitInitiation();

        // Payments are collected in source order, so the n-th source block becomes the n-th output
        // block.
        final List<Document00802.PaymentInformation> payments = new ArrayList<>();
        for (final Document008.PaymentInformation paymentInformation : ddInitiation.getPaymentInformation()) {
            payments.add(mapPaymentInformation(paymentInformation));
        }

        return new Document00802(new Document00802.CustomerDirectDebitInitiation(
                mapGroupHeader(ddInitiation.getGroupHeader()), payments));
    }

    /**
     * Number of transactions and control sum are copied rather than recomputed, so they must
     * already agree with the payment blocks in the source.
     */
    private static Document00802.GroupHeader mapGroupHeader(final Document008.GroupHeader source) {
        return new Document00802.GroupHeader(
                source.getMessageIdentification(),
                source.getCreationDateTime(),
                source.getNumberOfTransactions(),
                source.getControlSum(),
                mapInitiatingParty(source.getInitiatingParty()));
    }

    private static Document00802.Party mapInitiatingParty(final Document008.Party source) {
        final Document008.OrganisationPartyIdentification identification = source.getIdentification();
        // A missing identification and an identification without an Other element are treated
        // alike: both yield a party with a name only.
        final Document008.GenericOrganisationIdentification other =
                identification == null ? null : identification.getOther();
        if (other == null) {
            return new Document00802.Party(source.getName());
        }
        // Id, scheme code, proprietary scheme and issuer are passed to
        // OrganisationPartyIdentification.of as they stand.
        return new Document00802.Party(source.getName(),
                Document00802.OrganisationPartyIdentification.of(other.getId(), other.getSchemeCode(),
                        other.getSchemeProprietary(), other.getIssuer()));
    }

    private static Document00802.PaymentInformation mapPaymentInformation(
            final Document008.PaymentInformation source) {
        final List<Document00802.DirectDebitTransaction> transactions = new ArrayList<>();
        for (final Document008.DirectDebitTransaction transaction : source.getDirectDebitTransactionInformation()) {
            transactions.add(mapTransaction(transaction));
        }

        // Only the local instrument code and sequence type of the payment type are carried over.
        final Document008.PaymentTypeInformation paymentType = source.getPaymentTypeInformation();
        // Creditor, creditor account and creditor scheme identification are reduced to name, IBAN
        // and creditor id. The creditor agent BIC goes through Agent.ofBicOrNotProvided, as the
        // debtor agent BIC does for each transaction.
        return new Document00802.PaymentInformation(
                source.getPaymentInformationIdentification(),
                new Document00802.PaymentTypeInformation(
                        paymentType.getLocalInstrumentCode(),
                        paymentType.getSequenceType()),
                source.getRequestedCollectionDate(),
                new Document00802.Party(source.getCreditor().getName()),
                new Document00802.Account(source.getCreditorAccount().getIban()),
                Document00802.Agent.ofBicOrNotProvided(source.getCreditorAgent().getBic()),
                new Document00802.CreditorSchemeIdentification(
                        source.getCreditorSchemeIdentification().getCreditorId()),
                transactions);
    }

    private static Document00802.DirectDebitTransaction mapTransaction(
            final Document008.DirectDebitTransaction source) {
        final Document008.MandateRelatedInformation mandate =
                source.getDirectDebitTransactionDetails().getMandateRelatedInformation();

        // Remittance stays null unless the source has remittance information with unstructured
        // text, so no remittance object is built for a transaction that lacks one.
        Document00802.RemittanceInformation remittance = null;
        if (source.getRemittanceInformation() != null
                && source.getRemittanceInformation().getUnstructured() != null) {
            remittance = new Document00802.RemittanceInformation(
                    source.getRemittanceInformation().getUnstructured());
        }

        // The amount keeps both value and currency, while the mandate keeps only its
        // identification and date of signature.
        return new Document00802.DirectDebitTransaction(
                new Document00802.PaymentIdentification(
                        source.getPaymentIdentification().getEndToEndIdentification()),
                new Document00802.InstructedAmount(
                        source.getInstructedAmount().getValue(),
                        source.getInstructedAmount().getCurrency()),
                new Document00802.DirectDebitTransactionDetails(
                        new Document00802.MandateRelatedInformation(
                                mandate.getMandateIdentification(),
                                mandate.getDateOfSignature())),
                Document00802.Agent.ofBicOrNotProvided(source.getDebtorAgent().getBic()),
                new Document00802.Party(source.getDebtor().getName()),
                new Document00802.Account(source.getDebtorAccount().getIban()),
                remittance);
    }
}
