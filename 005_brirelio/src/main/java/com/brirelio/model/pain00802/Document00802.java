package com.brirelio.model.pain00802;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A SEPA direct debit initiation, pain.008.001.02 ({@code Document/CstmrDrctDbtInitn}). The
 * nested types hold only what the generator writes; every field is read back through a getter.
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class Document00802 {

    /** Placeholder of an agent whose BIC is not known. */
    public static final String NOT_PROVIDED = "NOTPROVIDED";

    @XmlElement(name = "CstmrDrctDbtInitn")
    private CustomerDirectDebitInitiation customerDirectDebitInitiation;

    Document00802() {
    }

    public Document00802(CustomerDirectDebitInitiation customerDirectDebitInitiation) {
        this.customerDirectDebitInitiation = customerDirectDebitInitiation;
    }

    public CustomerDirectDebitInitiation getCustomerDirectDebitInitiation() {
        return customerDirectDebitInitiation;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "CustomerDirectDebitInitiation", propOrder = {"groupHeader", "paymentInformation"})
    public static class CustomerDirectDebitInitiation {
        @XmlElement(name = "GrpHdr")
        private GroupHeader groupHeader;
        @XmlElement(name = "PmtInf")
        private List<PaymentInformation> paymentInformation = new ArrayList<>();

        CustomerDirectDebitInitiation() {
        }

        public CustomerDirectDebitInitiation(GroupHeader groupHeader, List<PaymentInformation> paymentInformation) {
            this.groupHeader = groupHeader;
            this.paymentInformation = paymentInformation;
        }

        public GroupHeader getGroupHeader() {
            return groupHeader;
        }

        public List<PaymentInformation> getPaymentInformation() {
            return paymentInformation;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "GroupHeader", propOrder = {"messageIdentification", "creationDateTime", "numberOfTransactions",
            "controlSum", "initiatingParty"})
    public static class GroupHeader {
        @XmlElement(name = "MsgId")
        private String messageIdentification;
        @XmlElement(name = "CreDtTm")
        private String creationDateTime;
        @XmlElement(name = "NbOfTxs")
        private String numberOfTransactions;
        @XmlElement(name = "CtrlSum")
        private String controlSum;
        @XmlElement(name = "InitgPty")
        private Party initiatingParty;

        GroupHeader() {
        }

        public GroupHeader(String messageIdentification, String creationDateTime, String numberOfTransactions,
                String controlSum, Party initiatingParty) {
            this.messageIdentification = messageIdentification;
            this.creationDateTime = creationDateTime;
            this.numberOfTransactions = numberOfTransactions;
            this.controlSum = controlSum;
            this.initiatingParty = initiatingParty;
        }

        public String getMessageIdentification() {
            return messageIdentification;
        }

        public String getCreationDateTime() {
            return creationDateTime;
        }

        public String getNumberOfTransactions() {
            return numberOfTransactions;
        }

        public String getControlSum() {
            return controlSum;
        }

        public Party getInitiatingParty() {
            return initiatingParty;
        }
    }

    /** A party: name and, for the initiating party, an optional organisation identification. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Party", propOrder = {"name", "identification"})
    public static class Party {
        @XmlElement(name = "Nm")
        private String name;
        @XmlElement(name = "Id")
        private OrganisationPartyIdentification identification;

        Party() {
        }

        public Party(String name) {
            this.name = name;
        }

        public Party(String name, OrganisationPartyIdentification identification) {
            this.name = name;
            this.identification = identification;
        }

        public String getName() {
            return name;
        }

        public OrganisationPartyIdentification getIdentification() {
            return identification;
        }
    }

    /** Id/OrgId/Othr of a party. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "OrganisationPartyIdentification")
    public static class OrganisationPartyIdentification {
        @XmlElement(name = "OrgId")
        private OrganisationIdentification organisation;

        OrganisationPartyIdentification() {
        }

        /** @return the identification, or null when {@code id} is null */
        public static OrganisationPartyIdentification of(String id, String schemeCode, String schemeProprietary,
                String issuer) {
            if (id == null) {
                return null;
            }
            OrganisationPartyIdentification identification = new OrganisationPartyIdentification();
            identification.organisation = new OrganisationIdentification(
                    new GenericOrganisationIdentification(id, schemeCode, schemeProprietary, issuer));
            return identification;
        }

        public GenericOrganisationIdentification getOther() {
            return organisation == null ? null : organisation.other;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "OrganisationIdentification")
    public static class OrganisationIdentification {
        @XmlElement(name = "Othr")
        private GenericOrganisationIdentification other;

        OrganisationIdentification() {
        }

        OrganisationIdentification(GenericOrganisationIdentification other) {
            this.other = other;
        }
    }

    /** Othr: Id, optional SchmeNm (Cd or Prtry), optional Issr. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "GenericOrganisationIdentification", propOrder = {"id", "schemeName", "issuer"})
    public static class GenericOrganisationIdentification {
        @XmlElement(name = "Id")
        private String id;
        @XmlElement(name = "SchmeNm")
        private SchemeName schemeName;
        @XmlElement(name = "Issr")
        private String issuer;

        GenericOrganisationIdentification() {
        }

        GenericOrganisationIdentification(String id, String schemeCode, String schemeProprietary, String issuer) {
            this.id = id;
            this.issuer = issuer;
            if (schemeCode != null || schemeProprietary != null) {
                this.schemeName = new SchemeName(schemeCode, schemeCode == null ? schemeProprietary : null);
            }
        }

        public String getId() {
            return id;
        }

        public String getSchemeCode() {
            return schemeName == null ? null : schemeName.code;
        }

        public String getSchemeProprietary() {
            return schemeName == null ? null : schemeName.proprietary;
        }

        public String getIssuer() {
            return issuer;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "SchemeName", propOrder = {"code", "proprietary"})
    public static class SchemeName {
        @XmlElement(name = "Cd")
        private String code;
        @XmlElement(name = "Prtry")
        private String proprietary;

        SchemeName() {
        }

        SchemeName(String code, String proprietary) {
            this.code = code;
            this.proprietary = proprietary;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PaymentInformation", propOrder = {"paymentInformationIdentification", "paymentMethod",
            "paymentTypeInformation", "requestedCollectionDate", "creditor", "creditorAccount", "creditorAgent",
            "chargeBearer", "creditorSchemeIdentification", "directDebitTransactionInformation"})
    public static class PaymentInformation {
        @XmlElement(name = "PmtInfId")
        private String paymentInformationIdentification;
        @XmlElement(name = "PmtMtd")
        private String paymentMethod = "DD";
        @XmlElement(name = "PmtTpInf")
        private PaymentTypeInformation paymentTypeInformation;
        @XmlElement(name = "ReqdColltnDt")
        private String requestedCollectionDate;
        @XmlElement(name = "Cdtr")
        private Party creditor;
        @XmlElement(name = "CdtrAcct")
        private Account creditorAccount;
        @XmlElement(name = "CdtrAgt")
        private Agent creditorAgent;
        @XmlElement(name = "ChrgBr")
        private String chargeBearer = "SLEV";
        @XmlElement(name = "CdtrSchmeId")
        private CreditorSchemeIdentification creditorSchemeIdentification;
        @XmlElement(name = "DrctDbtTxInf")
        private List<DirectDebitTransaction> directDebitTransactionInformation = new ArrayList<>();

        PaymentInformation() {
        }

        public PaymentInformation(String paymentInformationIdentification, PaymentTypeInformation paymentTypeInformation,
                String requestedCollectionDate, Party creditor, Account creditorAccount, Agent creditorAgent,
                CreditorSchemeIdentification creditorSchemeIdentification,
                List<DirectDebitTransaction> directDebitTransactionInformation) {
            this.paymentInformationIdentification = paymentInformationIdentification;
            this.paymentTypeInformation = paymentTypeInformation;
            this.requestedCollectionDate = requestedCollectionDate;
            this.creditor = creditor;
            this.creditorAccount = creditorAccount;
            this.creditorAgent = creditorAgent;
            this.creditorSchemeIdentification = creditorSchemeIdentification;
            this.directDebitTransactionInformation = directDebitTransactionInformation;
        }

        public String getPaymentInformationIdentification() {
            return paymentInformationIdentification;
        }

        public PaymentTypeInformation getPaymentTypeInformation() {
            return paymentTypeInformation;
        }

        public String getRequestedCollectionDate() {
            return requestedCollectionDate;
        }

        public Party getCreditor() {
            return creditor;
        }

        public Account getCreditorAccount() {
            return creditorAccount;
        }

        public Agent getCreditorAgent() {
            return creditorAgent;
        }

        public CreditorSchemeIdentification getCreditorSchemeIdentification() {
            return creditorSchemeIdentification;
        }

        public List<DirectDebitTransaction> getDirectDebitTransactionInformation() {
            return directDebitTransactionInformation;
        }
    }

    /** PmtTpInf: SvcLvl SEPA, LclInstrm CORE or B2B, SeqTp. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PaymentTypeInformation", propOrder = {"serviceLevel", "localInstrument", "sequenceType"})
    public static class PaymentTypeInformation {
        @XmlElement(name = "SvcLvl")
        private Code serviceLevel = new Code("SEPA");
        @XmlElement(name = "LclInstrm")
        private Code localInstrument;
        @XmlElement(name = "SeqTp")
        private String sequenceType;

        PaymentTypeInformation() {
        }

        public PaymentTypeInformation(String localInstrumentCode, String sequenceType) {
            this.localInstrument = new Code(localInstrumentCode);
            this.sequenceType = sequenceType;
        }

        public String getLocalInstrumentCode() {
            return localInstrument == null ? null : localInstrument.code;
        }

        public String getSequenceType() {
            return sequenceType;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Code")
    public static class Code {
        @XmlElement(name = "Cd")
        private String code;

        Code() {
        }

        Code(String code) {
            this.code = code;
        }
    }

    /** An account: Id/IBAN. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Account")
    public static class Account {
        @XmlElement(name = "Id")
        private AccountId id;

        Account() {
        }

        public Account(String iban) {
            this.id = new AccountId(iban);
        }

        public String getIban() {
            return id == null ? null : id.iban;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "AccountId")
    public static class AccountId {
        @XmlElement(name = "IBAN")
        private String iban;

        AccountId() {
        }

        AccountId(String iban) {
            this.iban = iban;
        }
    }

    /** An agent: FinInstnId with the BIC, or Othr/Id NOTPROVIDED. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Agent")
    public static class Agent {
        @XmlElement(name = "FinInstnId")
        private FinancialInstitution financialInstitution;

        Agent() {
        }

        /** @return the agent of {@code bic}; a null or blank BIC gives the NOTPROVIDED agent */
        public static Agent ofBicOrNotProvided(String bic) {
            Agent agent = new Agent();
            agent.financialInstitution = new FinancialInstitution(
                    bic == null || bic.trim().isEmpty() ? null : bic.trim());
            return agent;
        }

        /** @return the BIC, or null for a NOTPROVIDED agent */
        public String getBic() {
            return financialInstitution.bic;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "FinancialInstitution", propOrder = {"bic", "other"})
    public static class FinancialInstitution {
        @XmlElement(name = "BIC")
        private String bic;
        @XmlElement(name = "Othr")
        private GenericOrganisationIdentification other;

        FinancialInstitution() {
        }

        FinancialInstitution(String bic) {
            this.bic = bic;
            this.other = bic == null ? new GenericOrganisationIdentification(NOT_PROVIDED, null, null, null) : null;
        }
    }

    /** CdtrSchmeId/Id/PrvtId/Othr: the creditor identifier under the SEPA scheme. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "CreditorSchemeIdentification")
    public static class CreditorSchemeIdentification {
        @XmlElement(name = "Id")
        private SchemeId id;

        CreditorSchemeIdentification() {
        }

        public CreditorSchemeIdentification(String creditorId) {
            this.id = new SchemeId(creditorId);
        }

        public String getCreditorId() {
            return id.privateId.other.id;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "SchemeId")
    public static class SchemeId {
        @XmlElement(name = "PrvtId")
        private PrivateId privateId;

        SchemeId() {
        }

        SchemeId(String creditorId) {
            this.privateId = new PrivateId(creditorId);
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PrivateId")
    public static class PrivateId {
        @XmlElement(name = "Othr")
        private GenericOrganisationIdentification other;

        PrivateId() {
        }

        PrivateId(String creditorId) {
            this.other = new GenericOrganisationIdentification(creditorId, null, "SEPA", null);
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "DirectDebitTransaction", propOrder = {"paymentIdentification", "instructedAmount",
            "directDebitTransactionDetails", "debtorAgent", "debtor", "debtorAccount", "remittanceInformation"})
    public static class DirectDebitTransaction {
        @XmlElement(name = "PmtId")
        private PaymentIdentification paymentIdentification;
        @XmlElement(name = "InstdAmt")
        private InstructedAmount instructedAmount;
        @XmlElement(name = "DrctDbtTx")
        private DirectDebitTransactionDetails directDebitTransactionDetails;
        @XmlElement(name = "DbtrAgt")
        private Agent debtorAgent;
        @XmlElement(name = "Dbtr")
        private Party debtor;
        @XmlElement(name = "DbtrAcct")
        private Account debtorAccount;
        @XmlElement(name = "RmtInf")
        private RemittanceInformation remittanceInformation;

        DirectDebitTransaction() {
        }

        public DirectDebitTransaction(PaymentIdentification paymentIdentification, InstructedAmount instructedAmount,
                DirectDebitTransactionDetails directDebitTransactionDetails, Agent debtorAgent, Party debtor,
                Account debtorAccount, RemittanceInformation remittanceInformation) {
            this.paymentIdentification = paymentIdentification;
            this.instructedAmount = instructedAmount;
            this.directDebitTransactionDetails = directDebitTransactionDetails;
            this.debtorAgent = debtorAgent;
            this.debtor = debtor;
            this.debtorAccount = debtorAccount;
            this.remittanceInformation = remittanceInformation;
        }

        public PaymentIdentification getPaymentIdentification() {
            return paymentIdentification;
        }

        public InstructedAmount getInstructedAmount() {
            return instructedAmount;
        }

        public DirectDebitTransactionDetails getDirectDebitTransactionDetails() {
            return directDebitTransactionDetails;
        }

        public Agent getDebtorAgent() {
            return debtorAgent;
        }

        public Party getDebtor() {
            return debtor;
        }

        public Account getDebtorAccount() {
            return debtorAccount;
        }

        public RemittanceInformation getRemittanceInformation() {
            return remittanceInformation;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PaymentIdentification")
    public static class PaymentIdentification {
        @XmlElement(name = "EndToEndId")
        private String endToEndIdentification;

        PaymentIdentification() {
        }

        public PaymentIdentification(String endToEndIdentification) {
            this.endToEndIdentification = endToEndIdentification;
        }

        public String getEndToEndIdentification() {
            return endToEndIdentification;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "InstructedAmount")
    public static class InstructedAmount {
        @XmlValue
        private String value;
        @XmlAttribute(name = "Ccy")
        private String currency;

        InstructedAmount() {
        }

        public InstructedAmount(String value, String currency) {
            this.value = value;
            this.currency = currency;
        }

        public String getValue() {
            return value;
        }

        public String getCurrency() {
            return currency;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "DirectDebitTransactionDetails")
    public static class DirectDebitTransactionDetails {
        @XmlElement(name = "MndtRltdInf")
        private MandateRelatedInformation mandateRelatedInformation;

        DirectDebitTransactionDetails() {
        }

        public DirectDebitTransactionDetails(MandateRelatedInformation mandateRelatedInformation) {
            this.mandateRelatedInformation = mandateRelatedInformation;
        }

        public MandateRelatedInformation getMandateRelatedInformation() {
            return mandateRelatedInformation;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "MandateRelatedInformation", propOrder = {"mandateIdentification", "dateOfSignature"})
    public static class MandateRelatedInformation {
        @XmlElement(name = "MndtId")
        private String mandateIdentification;
        @XmlElement(name = "DtOfSgntr")
        private String dateOfSignature;

        MandateRelatedInformation() {
        }

        public MandateRelatedInformation(String mandateIdentification, String dateOfSignature) {
            this.mandateIdentification = mandateIdentification;
            this.dateOfSignature = dateOfSignature;
        }

        public String getMandateIdentification() {
            return mandateIdentification;
        }

        public String getDateOfSignature() {
            return dateOfSignature;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "RemittanceInformation")
    public static class RemittanceInformation {
        @XmlElement(name = "Ustrd")
        private String unstructured;

        RemittanceInformation() {
        }

        public RemittanceInformation(String unstructured) {
            this.unstructured = unstructured;
        }

        public String getUnstructured() {
            return unstructured;
        }
    }
}
