/*
 * Holds the direct debit creditor's name, IBAN, BIC, creditor id and optional initiating party
 * identifier, each guarded by bean validation constraints. Instances come either from the of
 * factories, which take the values directly, or from the no-argument constructor, which reads the
 * "directDebitCreditor" object of a JSON configuration file. Both paths pass IBAN and BIC through
 * SepaFieldNormalizer, while name and creditor id are stored as given. Constructing an instance
 * does not validate it; that is left to the caller's Validator.
 */
package com.brirelio.service.dd;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.SepaFieldNormalizer;
import com.brirelio.model.ValidBic;
import com.brirelio.model.ValidIban;
import com.brirelio.model.ValidInitiatingPartyIdentifier;
import com.brirelio.model.dd.ValidCreditorId;
import com.brirelio.service.i18n.ServiceText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CreditorInformations {

    @NotBlank(message = "{validation.creditorInformations.nameMandatory}")
    @Size(max = 70, message = "{validation.creditorInformations.nameTooLong}")
    public String name;

    @NotBlank(message = "{validation.creditorInformations.ibanMandatory}")
    @ValidIban
    public String iban;

    @ValidBic
    public String bic;

    @NotBlank(message = "{validation.creditorInformations.creditorIdMandatory}")
    @ValidCreditorId
    public String creditorId;

    /** Optional {@code Id} of the {@code InitiatingParty} (pain.008 block). */
    @ValidInitiatingPartyIdentifier
    public InitiatingPartyIdentifier initiatingPartyIdentifier;

    /**
     * Default configuration path in the user's home directory, computed once when the class is
     * initialised.
     */
    private static final File CONFIG_FILE = new File(System.getProperty("user.home"), ".sepa-generator-config.json");

    // The "sepa.config.file" system property, when set, redirects the config
    // lookup away from the default file in the user's home directory.
    private static File resolveConfigFile() {
        String override = System.getProperty("sepa.config.file");
        // An empty override is treated like an unset one, so the default file is used. The
        // property is read on every call, so it can change between constructions.
        if (override != null && !override.isEmpty()) {
            return new File(override);
        }
        return CONFIG_FILE;
    }

    /**
     * Only IBAN and BIC are normalized here; name and creditor id keep their exact input,
     * including whitespace.
     */
    private CreditorInformations(String name, String iban, String bic, String creditorId,
            InitiatingPartyIdentifier initiatingPartyIdentifier) {
        this.name = name;
        this.iban = SepaFieldNormalizer.iban(iban);
        this.bic = SepaFieldNormalizer.bic(bic);
        this.creditorId = creditorId;
        this.initiatingPartyIdentifier = initiatingPartyIdentifier;
    }

    /**
     * Delegates with a null initiating party identifier, so no InitiatingParty Id is produced
     * later.
     */
    public static CreditorInformations of(String name, String iban, String bic, String creditorId) {
        return of(name, iban, bic, creditorId, null);
    }

    public static CreditorInformations of(String name, String iban, String bic, String creditorId,
            InitiatingPartyIdentifier initiatingPartyIdentifier) {
        return new CreditorInformations(name, iban, bic, creditorId, initiatingPartyIdentifier);
    }

    /**
     * Reads the configuration on each construction. A missing file raises FileNotFoundException
     * and malformed JSON raises ParseException. A missing "directDebitCreditor" object raises
     * IllegalStateException with a localized message. Absent keys inside that object simply leave
     * null fields, which only the later validation reports. A non-string value makes its (String)
     * cast fail with ClassCastException.
     */
    public CreditorInformations() throws IOException, ParseException, FileNotFoundException {
        JSONParser parser = new JSONParser();

        JSONObject jsonObject;
        // Decodes as UTF-8 whatever the platform default, and the try-with-resources closes the
        // stream before the JSON is inspected.
        try (Reader reader = new InputStreamReader(new FileInputStream(resolveConfigFile()), StandardCharsets.UTF_8)) {
            jsonObject = (JSONObject) parser.parse(reader);
        }
        JSONObject ddDatas = (JSONObject) jsonObject.get("directDebitCreditor");
        if (ddDatas == null) {
            throw new IllegalStateException(ServiceText.t("generation.creditorNotConfigured"));
        }
        this.name = (String) ddDatas.get("name");
        this.iban = SepaFieldNormalizer.iban((String) ddDatas.get("iban"));
        this.bic = SepaFieldNormalizer.bic((String) ddDatas.get("bic"));
        this.creditorId = (String) ddDatas.get("creditorId");
        // The four initiating party keys are passed through as strings; whatever
        // InitiatingPartyIdentifier.of builds from them, including from nulls, is stored
        // unchanged.
        this.initiatingPartyIdentifier = InitiatingPartyIdentifier.of((String) ddDatas.get("initiatingPartyId"),
                (String) ddDatas.get("initiatingPartySchemeCode"),
                (String) ddDatas.get("initiatingPartySchemeProprietary"), (String) ddDatas.get("initiatingPartyIssuer"));
    }
}
