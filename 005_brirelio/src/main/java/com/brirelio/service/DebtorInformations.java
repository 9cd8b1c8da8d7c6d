package com.brirelio.service;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PostalAddress;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.ValidBic;
import com.brirelio.model.ValidIban;
import com.brirelio.model.ValidInitiatingPartyIdentifier;
import com.brirelio.model.ValidPostalAddress;
import com.brirelio.service.i18n.ServiceText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The debtor of a credit transfer file and its initiating party, with the requested execution
 * date. Built from explicit values through of(), or from the JSON configuration file (object
 * {@code debtor} with {@code name}, {@code iban}, {@code bic}, {@code street},
 * {@code buildingNumber}, {@code postcode}, {@code town}, {@code country}; object
 * {@code initiatingParty} with {@code initiatingPartyName}, {@code initiatingPartyId},
 * {@code initiatingPartySchemeCode}, {@code initiatingPartySchemeProprietary},
 * {@code initiatingPartyIssuer}; an older file with these keys at the top level is read too).
 * IBAN and BIC are normalized on both paths.
 */
public class DebtorInformations {

    @NotBlank(message = "{validation.debtor.nameMandatory}")
    @Size(max = 70, message = "{validation.debtor.nameTooLong}")
    public String name;

    @NotBlank(message = "{validation.debtor.ibanMandatory}")
    @ValidIban
    public String iban;

    @ValidBic
    public String bic;

    @NotBlank(message = "{validation.debtor.initiatingPartyNameMandatory}")
    @Size(max = 70, message = "{validation.debtor.initiatingPartyNameTooLong}")
    public String initiatingPartyName;

    @ValidInitiatingPartyIdentifier
    public InitiatingPartyIdentifier initiatingPartyIdentifier;

    /** ISO date (yyyy-MM-dd). */
    @NotBlank(message = "{validation.debtor.executionDateMandatory}")
    public String requestedExecutionDate;

    @ValidPostalAddress(label = "debtor")
    public PostalAddress address;

    private DebtorInformations() {
    }

    /**
     * Reads the debtor from the configuration file ({@code sepa.config.file}, else
     * {@code ~/.sepa-generator-config.json}).
     *
     * @throws java.io.FileNotFoundException when the file does not exist
     * @throws IllegalArgumentException when the execution date is missing or in the past
     */
    public DebtorInformations(LocalDate requestedExecutionDate) throws Exception {
        JSONObject json;
        try (Reader reader = new InputStreamReader(new FileInputStream(configFile()), StandardCharsets.UTF_8)) {
            json = (JSONObject) new JSONParser().parse(reader);
        }
        JSONObject debtor = json.containsKey("debtor") ? (JSONObject) json.get("debtor") : json;
        JSONObject party = json.containsKey("initiatingParty") ? (JSONObject) json.get("initiatingParty") : json;
        this.name = (String) debtor.get("name");
        this.iban = SepaFieldNormalizer.iban((String) debtor.get("iban"));
        this.bic = SepaFieldNormalizer.bic((String) debtor.get("bic"));
        this.initiatingPartyName = (String) party.get("initiatingPartyName");
        this.initiatingPartyIdentifier = InitiatingPartyIdentifier.of((String) party.get("initiatingPartyId"),
                (String) party.get("initiatingPartySchemeCode"), (String) party.get("initiatingPartySchemeProprietary"),
                (String) party.get("initiatingPartyIssuer"));
        PostalAddress configured = new PostalAddress((String) debtor.get("street"), (String) debtor.get("buildingNumber"),
                (String) debtor.get("postcode"), (String) debtor.get("town"), (String) debtor.get("country"));
        this.address = configured.isEmpty() ? null : configured;
        this.requestedExecutionDate = checkedDate(requestedExecutionDate);
    }

    public static DebtorInformations of(String name, String iban, String bic, String initiatingPartyName,
            InitiatingPartyIdentifier initiatingPartyIdentifier, PostalAddress address, LocalDate requestedExecutionDate) {
        DebtorInformations debtor = new DebtorInformations();
        debtor.name = name;
        debtor.iban = SepaFieldNormalizer.iban(iban);
        debtor.bic = SepaFieldNormalizer.bic(bic);
        debtor.initiatingPartyName = initiatingPartyName;
        debtor.initiatingPartyIdentifier = initiatingPartyIdentifier;
        debtor.address = address == null || address.isEmpty() ? null : address;
        debtor.requestedExecutionDate = checkedDate(requestedExecutionDate);
        return debtor;
    }

    /** The file the debtor is read from. */
    public static File configFile() {
        String override = System.getProperty("sepa.config.file");
        return override != null && !override.isEmpty() ? new File(override)
                : new File(System.getProperty("user.home"), ".sepa-generator-config.json");
    }

    private static String checkedDate(LocalDate date) {
        if (date == null) {
            throw new IllegalArgumentException(ServiceText.t("generation.executionDateMissing"));
        }
        // Today is accepted; only earlier dates are refused.
        if (date.isBefore(LocalDate.now())) {
            throw new IllegalArgumentException(ServiceText.t("generation.executionDatePast", date.toString()));
        }
        return date.toString();
    }
}
