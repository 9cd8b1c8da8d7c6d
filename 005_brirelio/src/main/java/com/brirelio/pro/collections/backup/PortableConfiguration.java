package com.brirelio.pro.collections.backup;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.service.i18n.ServiceText;
import com.brirelio.view.config.ConfigStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The configuration that travels with a backup besides the workspaces: the payment profiles, the
 * import mappings and the business sections of the settings file. Each part is null when absent.
 */
public final class PortableConfiguration {

    /** The settings file sections that hold business data; every other key stays local. */
    public static final List<String> BUSINESS_CONFIG_SECTIONS =
            List.of("debtor", "initiatingParty", "directDebitCreditor");

    private final byte[] profiles;
    private final byte[] mappings;
    private final byte[] businessConfig;
    private final List<String> notes;

    private PortableConfiguration(byte[] profiles, byte[] mappings, byte[] businessConfig,
                                  List<String> notes) {
        this.profiles = profiles;
        this.mappings = mappings;
        this.businessConfig = businessConfig;
        this.notes = Collections.unmodifiableList(notes);
    }

    /**
     * Reads the current files. A settings file that is not a JSON object is left out with a note;
     * a file that exists but cannot be read fails the whole read.
     */
    public static PortableConfiguration read(Sources sources) throws IOException {
        List<String> notes = new ArrayList<>();
        byte[] config = null;
        if (Files.exists(sources.config())) {
            try {
                JsonElement root = JsonParser.parseString(
                        new String(Files.readAllBytes(sources.config()), StandardCharsets.UTF_8));
                if (!root.isJsonObject()) {
                    throw new JsonParseException("not an object");
                }
                JsonObject business = new JsonObject();
                for (String section : BUSINESS_CONFIG_SECTIONS) {
                    JsonElement value = root.getAsJsonObject().get(section);
                    if (value != null && value.isJsonObject()) {
                        business.add(section, value.deepCopy());
                    }
                }
                config = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(business).getBytes(StandardCharsets.UTF_8);
            } catch (JsonParseException | IllegalStateException e) {
                notes.add(ServiceText.t("backup.portable.configNotIncluded"));
            }
        }
        return new PortableConfiguration(readIfPresent(sources.profiles()),
                readIfPresent(sources.mappings()), config, notes);
    }

    private static byte[] readIfPresent(Path file) throws IOException {
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    public byte[] getProfiles() {
        return profiles;
    }

    public byte[] getMappings() {
        return mappings;
    }

    /** The business sections as a JSON object, or null when there is no readable settings file. */
    public byte[] getBusinessConfig() {
        return businessConfig;
    }

    /** What could not be included, for the manifest. */
    public List<String> getNotes() {
        return notes;
    }

    /** Where the portable files live. */
    public static final class Sources {

        private final Path profiles;
        private final Path mappings;
        private final Path config;

        public Sources(Path profiles, Path mappings, Path config) {
            this.profiles = profiles.toAbsolutePath();
            this.mappings = mappings.toAbsolutePath();
            this.config = config.toAbsolutePath();
        }

        /** The files the application uses now; no path is ever null. */
        public static Sources current() {
            return new Sources(ProfileStore.locateWithoutMigration().toPath(),
                    MappingStore.locateWithoutMigration().toPath(), new ConfigStore().file().toPath());
        }

        public Path profiles() {
            return profiles;
        }

        public Path mappings() {
            return mappings;
        }

        public Path config() {
            return config;
        }
    }
}
