package com.brirelio.pro.mapping;

import java.util.function.Supplier;

/**
 * A target column of a technical import definition.
 *
 * <p>It has a stable identifier, a canonical header
 * ({@link #getCanonicalHeader()}), and a label shown in the UI that comes from
 * the current resource bundles ({@link #getDisplayLabel()}).</p>
 */
public final class TargetField {

    private final String id;
    private final String canonicalHeader;
    private final Supplier<String> displayLabel;
    private final boolean required;

    /**
     * Package-private: fields are built only within this package.
     */
    TargetField(String id, String canonicalHeader, Supplier<String> displayLabel, boolean required) {
        this.id = id;
        this.canonicalHeader = canonicalHeader;
        this.displayLabel = displayLabel;
        this.required = required;
    }

    /** Stable identifier within the kind. */
    public String getId() {
        return id;
    }

    /** The canonical header of the field. */
    public String getCanonicalHeader() {
        return canonicalHeader;
    }

    /** The current label of the field. */
    public String getDisplayLabel() {
        // Evaluated on every call and not cached, so the label follows the current language.
        return displayLabel.get();
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String toString() {
        // Fixed English text, not the localized label.
        return id + (required ? " (required)" : " (optional)");
    }
}
