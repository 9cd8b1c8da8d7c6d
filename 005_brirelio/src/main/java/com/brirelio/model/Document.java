package com.brirelio.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A pain.001 credit transfer initiation, bound to the pain.001.001.02 shape
 * ({@code Document/pain.001.001.02}); the pain.001.001.03 and .09 writers project it.
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class Document {

    @XmlElement(name = "pain.001.001.02")
    private Pain pain;

    public Document() {
    }

    public Document(Pain pain) {
        this.pain = pain;
    }

    public Pain getPain() {
        return pain;
    }

    /** The message: a group header and one payment information block. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Pain", propOrder = {"groupHeader", "paymentInformation"})
    public static class Pain {
        @XmlElement(name = "GrpHdr")
        private GroupHeader groupHeader;
        @XmlElement(name = "PmtInf")
        private PaymentInformation paymentInformation;

        public Pain() {
        }

        public Pain(GroupHeader groupHeader, PaymentInformation paymentInformation) {
            this.groupHeader = groupHeader;
            this.paymentInformation = paymentInformation;
        }

        public GroupHeader getGroupHeader() {
            return groupHeader;
        }

        public PaymentInformation getPaymentInformation() {
            return paymentInformation;
        }
    }

    /** GrpHdr: message id, creation time, count, control sum, grouping, initiating party. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "GroupHeader", propOrder = {"messageIdentification", "creationDateTime", "numberOfTransactions",
            "controlSum", "grouping", "initiatingParty"})
    public static class GroupHeader {
        @XmlElement(name = "MsgId")
        private String messageIdentification;
        @XmlElement(name = "CreDtTm")
        private String creationDateTime;
        @XmlElement(name = "NbOfTxs")
        private String numberOfTransactions;
        @XmlElement(name = "CtrlSum")
        private String controlSum;
        @XmlElement(name = "Grpg")
        private String grouping = "MIXD";
        @XmlElement(name = "InitgPty")
        private Party initiatingParty;

        public GroupHeader() {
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

    /**
     * A party (InitgPty, Dbtr): name, optional address, optional identification. pain.001.001.02
     * carries the identification as {@code OrgId/PrtryId}; the full identifier, with its scheme, is
     * kept for the later versions.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Party", propOrder = {"name", "postalAddress", "identification"})
    public static class Party {
        @XmlElement(name = "Nm")
        private String name;
        @XmlElement(name = "PstlAdr")
        private PostalAddress postalAddress;
        @XmlElement(name = "Id")
        private PartyIdentification identification;
        @XmlTransient
        private InitiatingPartyIdentifier identifier;

        public Party() {
        }

        public Party(String name, PostalAddress postalAddress, InitiatingPartyIdentifier identifier) {
            this.name = name;
            this.postalAddress = postalAddress;
            this.identifier = identifier;
            if (identifier != null) {
                this.identification = new PartyIdentification(identifier.getId(), identifier.getIssuer());
            }
        }

        public String getName() {
            return name;
        }

        public PostalAddress getPostalAddress() {
            return postalAddress;
        }

        public InitiatingPartyIdentifier getIdentifier() {
            return identifier;
        }
    }

    /** Id/OrgId/PrtryId of pain.001.001.02. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PartyIdentification")
    public static class PartyIdentification {
        @XmlElement(name = "OrgId")
        private OrganisationIdentification organisation;

        public PartyIdentification() {
        }

        PartyIdentification(String id, String issuer) {
            this.organisation = new OrganisationIdentification(new ProprietaryIdentification(id, issuer));
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "OrganisationIdentification")
    public static class OrganisationIdentification {
        @XmlElement(name = "PrtryId")
        private ProprietaryIdentification proprietary;

        public OrganisationIdentification() {
        }

        OrganisationIdentification(ProprietaryIdentification proprietary) {
            this.proprietary = proprietary;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ProprietaryIdentification", propOrder = {"id", "issuer"})
    public static class ProprietaryIdentification {
        @XmlElement(name = "Id")
        private String id;
        @XmlElement(name = "Issr")
        private String issuer;

        public ProprietaryIdentification() {
        }

        ProprietaryIdentification(String id, String issuer) {
            this.id = id;
            this.issuer = issuer;
        }
    }

    /** PmtInf: one block of credit transfers from the debtor's account on one execution date. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PaymentInformation", propOrder = {"paymentInformationIdentification", "paymentMethod",
            "paymentTypeInformation", "requestedExecutionDate", "debtor", "debtorAccount", "debtorAgent",
            "chargeBearer", "creditTransferTransactionInformation"})
    public static class PaymentInformation {
        @XmlElement(name = "PmtInfId")
        private String paymentInformationIdentification;
        @XmlElement(name = "PmtMtd")
        private String paymentMethod = "TRF";
        @XmlElement(name = "PmtTpInf")
        private PaymentTypeInformation paymentTypeInformation = new PaymentTypeInformation();
        @XmlElement(name = "ReqdExctnDt")
        private String requestedExecutionDate;
        @XmlElement(name = "Dbtr")
        private Party debtor;
        @XmlElement(name = "DbtrAcct")
        private CreditorAccount debtorAccount;
        @XmlElement(name = "DbtrAgt")
        private CreditorAgent debtorAgent;
        @XmlElement(name = "ChrgBr")
        private String chargeBearer = "SLEV";
        @XmlElement(name = "CdtTrfTxInf")
        private List<CreditTransferTransactionInformation> creditTransferTransactionInformation;

        public PaymentInformation() {
        }

        public PaymentInformation(String paymentInformationIdentification, String requestedExecutionDate,
                Party debtor, String debtorIban, String debtorBic,
                List<CreditTransferTransactionInformation> creditTransferTransactionInformation) {
            this.paymentInformationIdentification = paymentInformationIdentification;
            this.requestedExecutionDate = requestedExecutionDate;
            this.debtor = debtor;
            this.debtorAccount = new CreditorAccount(new AccountIdentification(debtorIban));
            this.debtorAgent = new CreditorAgent(new FinancialInstitutionIdentification(debtorBic));
            this.creditTransferTransactionInformation = creditTransferTransactionInformation;
        }

        public String getRequestedExecutionDate() {
            return requestedExecutionDate;
        }

        public Party getDebtor() {
            return debtor;
        }

        public List<CreditTransferTransactionInformation> getCreditTransferTransactionInformation() {
            return creditTransferTransactionInformation;
        }
    }

    /** PmtTpInf/SvcLvl/Cd: always SEPA. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PaymentTypeInformation")
    public static class PaymentTypeInformation {
        @XmlElement(name = "SvcLvl")
        private ServiceLevel serviceLevel = new ServiceLevel();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ServiceLevel")
    public static class ServiceLevel {
        @XmlElement(name = "Cd")
        private String code = "SEPA";
    }
}
