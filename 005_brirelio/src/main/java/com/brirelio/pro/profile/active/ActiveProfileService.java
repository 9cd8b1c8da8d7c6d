package com.brirelio.pro.profile.active;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PostalAddress;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.pro.profile.ProfileValidation;
import com.brirelio.service.DebtorInformations;
import com.brirelio.service.i18n.ServiceText;
import com.brirelio.view.BusinessDataChanges;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The debtor and creditor profiles, and which one is active. Activating a profile writes its
 * values into the settings file the generator reads (the debtor under {@code debtor} and
 * {@code initiatingParty}, the creditor under {@code directDebitCreditor}), so generation uses
 * the active profile.
 */
public class ActiveProfileService {

    private final ProfileStore store;
    private final ActiveProfilePreferences preferences;

    public ActiveProfileService() {
        this(new ProfileStore(), new ActiveProfilePreferences());
    }

    public ActiveProfileService(ProfileStore store, ActiveProfilePreferences preferences) {
        this.store = store;
        this.preferences = preferences;
    }

    public boolean profilesReadable() {
        return store.isReadable();
    }

    public List<String> profileLoadProblems() {
        return store.loadProblems();
    }

    public List<DebtorProfile> listDebtorProfiles() {
        return store.listDebtorProfiles();
    }

    public List<CreditorProfile> listCreditorProfiles() {
        return store.listCreditorProfiles();
    }

    /** @return the active debtor profile, or null when none is active or it no longer exists */
    public DebtorProfile resolveActiveDebtor() {
        String id = preferences.get(PaymentKind.CREDIT_TRANSFER);
        return id == null ? null : store.findDebtorById(id);
    }

    /** @return the active creditor profile, or null when none is active or it no longer exists */
    public CreditorProfile resolveActiveCreditor() {
        String id = preferences.get(PaymentKind.DIRECT_DEBIT);
        return id == null ? null : store.findCreditorById(id);
    }

    public DebtorProfile saveDebtor(DebtorProfile profile) throws IOException {
        DebtorProfile saved = store.saveDebtor(profile);
        BusinessDataChanges.fire();
        return saved;
    }

    public CreditorProfile saveCreditor(CreditorProfile profile) throws IOException {
        CreditorProfile saved = store.saveCreditor(profile);
        BusinessDataChanges.fire();
        return saved;
    }

    /** Deletes a profile; an active one stops being active. */
    public boolean deleteDebtor(String id) throws IOException {
        if (id != null && id.equals(preferences.get(PaymentKind.CREDIT_TRANSFER))) {
            preferences.clear(PaymentKind.CREDIT_TRANSFER);
        }
        boolean deleted = store.deleteDebtor(id);
        BusinessDataChanges.fire();
        return deleted;
    }

    public boolean deleteCreditor(String id) throws IOException {
        if (id != null && id.equals(preferences.get(PaymentKind.DIRECT_DEBIT))) {
            preferences.clear(PaymentKind.DIRECT_DEBIT);
        }
        boolean deleted = store.deleteCreditor(id);
        BusinessDataChanges.fire();
        return deleted;
    }

    /** Makes the debtor profile active and writes it into the settings file. */
    @SuppressWarnings("unchecked")
    public void activateDebtor(String id) throws ProfileActivationException {
        DebtorProfile profile = store.findDebtorById(id);
        if (profile == null) {
            throw new ProfileActivationException(ServiceText.t("profile.activation.missing"));
        }
        check(ProfileValidation.debtorProblems(profile));
        JSONObject config = readConfig();
        JSONObject debtor = new JSONObject();
        debtor.put("name", profile.getDebtorName());
        debtor.put("iban", profile.getIban());
        debtor.put("bic", profile.getBic());
        JSONObject initiatingParty = new JSONObject();
        initiatingParty.put("initiatingPartyName", profile.getInitiatingPartyName());
        putIdentifier(initiatingParty, profile.getInitiatingPartyIdentifier());
        PostalAddress address = profile.getAddress();
        debtor.put("street", address == null ? null : address.getStreet());
        debtor.put("buildingNumber", address == null ? null : address.getBuildingNumber());
        debtor.put("postcode", address == null ? null : address.getPostcode());
        debtor.put("town", address == null ? null : address.getTown());
        debtor.put("country", address == null ? null : address.getCountry());
        config.put("debtor", debtor);
        config.put("initiatingParty", initiatingParty);
        writeConfig(config);
        preferences.set(PaymentKind.CREDIT_TRANSFER, id);
        BusinessDataChanges.fire();
    }

    /** Makes the creditor profile active and writes it into the settings file. */
    @SuppressWarnings("unchecked")
    public void activateCreditor(String id) throws ProfileActivationException {
        CreditorProfile profile = store.findCreditorById(id);
        if (profile == null) {
            throw new ProfileActivationException(ServiceText.t("profile.activation.missing"));
        }
        check(ProfileValidation.creditorProblems(profile));
        JSONObject config = readConfig();
        JSONObject creditor = new JSONObject();
        creditor.put("name", profile.getCreditorName());
        creditor.put("iban", profile.getIban());
        creditor.put("bic", profile.getBic());
        creditor.put("creditorId", profile.getCreditorId());
        putIdentifier(creditor, profile.getInitiatingPartyIdentifier());
        config.put("directDebitCreditor", creditor);
        writeConfig(config);
        preferences.set(PaymentKind.DIRECT_DEBIT, id);
        BusinessDataChanges.fire();
    }

    private static void check(List<String> problems) throws ProfileActivationException {
        if (!problems.isEmpty()) {
            throw new ProfileActivationException(ServiceText.t("profile.activation.invalid") + "\n- "
                    + String.join("\n- ", problems));
        }
    }

    @SuppressWarnings("unchecked")
    private static void putIdentifier(JSONObject target, InitiatingPartyIdentifier identifier) {
        target.put("initiatingPartyId", identifier == null ? null : identifier.getId());
        target.put("initiatingPartySchemeCode", identifier == null ? null : identifier.getSchemeCode());
        target.put("initiatingPartySchemeProprietary", identifier == null ? null : identifier.getSchemeProprietary());
        target.put("initiatingPartyIssuer", identifier == null ? null : identifier.getIssuer());
    }

    private static JSONObject readConfig() throws ProfileActivationException {
        File file = DebtorInformations.configFile();
        if (!file.exists()) {
            return new JSONObject();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return (JSONObject) new JSONParser().parse(reader);
        } catch (Exception e) {
            throw new ProfileActivationException(ServiceText.t("profile.activation.configUnreadable"), e);
        }
    }

    private static void writeConfig(JSONObject config) throws ProfileActivationException {
        File file = DebtorInformations.configFile();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            config.writeJSONString(writer);
        } catch (IOException e) {
            throw new ProfileActivationException(ServiceText.t("profile.activation.configUnwritable"), e);
        }
    }
}
